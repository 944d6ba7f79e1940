package net.mivorio.dev713334.app773571;

/**
 * Told of a tap on a grid item, by its adapter position.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
