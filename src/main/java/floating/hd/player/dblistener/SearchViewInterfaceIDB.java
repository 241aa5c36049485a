/*
 * Callbacks a search view reports to: when it is opened, when suggestions are wanted for a
 * keyword, when a search is run, and when it is closed.
 */
package floating.hd.player.dblistener;

public interface SearchViewInterfaceIDB {
    void onClickSearchView();

    void onStartSuggestion(String keyword);
    void onProcessSearchData(String keyword);

    void onCloseSearchView();
}
