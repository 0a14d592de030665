package venice.view;

/** A list of documents on screen, handed in by its owner. */
public interface TheList {

    void refreshTheList(String filter);
}
