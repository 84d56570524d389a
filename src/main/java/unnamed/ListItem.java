package unnamed;

/** A row of a list that holds more than one kind of row; the adapter picks the layout by getItemType. */
public interface ListItem {
    int getItemType();
}
