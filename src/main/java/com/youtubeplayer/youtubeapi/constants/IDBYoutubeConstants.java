package com.youtubeplayer.youtubeapi.constants;

/**
 * The player library's constants, for the classes that host its player (ServiceFloatVideo,
 * WindowPlayerView). Those classes define every constant they use themselves, so none is
 * held here yet.
 */
public interface IDBYoutubeConstants {
}
