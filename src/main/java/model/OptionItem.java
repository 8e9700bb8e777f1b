package model;

/** One choice in the save settings' option grids: its label and, for sizes, its value. */
public class OptionItem {
    public String label;
    public int value;
}
