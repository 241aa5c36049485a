/*
 * Bundle argument keys shared by fragments; FragmentDBIDB reads the name and id keys when it
 * extracts its arguments.
 */
package floating.hd.player.classabt.fragment;

public interface FragmentConstantsIDB {
    String KEY_ID_FRAGMENT = "id_fragment";
    String KEY_NAME_FRAGMENT = "name_fragment";
    String KEY_INDEX = "index";

    String KEY_NAME_KEYWORD = "keyword";
    String KEY_PATH_IMAGE = "path_image";
}
