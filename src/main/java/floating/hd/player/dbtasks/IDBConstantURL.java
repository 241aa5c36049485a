/*
 * Integer codes that identify dialog kinds: lost connection, empty result, server error and quit.
 */
package floating.hd.player.dbtasks;

public interface IDBConstantURL {
    int DIALOG_LOSE_CONNECTION = 1;
    int DIALOG_EMPTY = 2;
    int DIALOG_SEVER_ERROR = 19;
    int DIALOG_QUIT_APPLICATION = 8;
}
