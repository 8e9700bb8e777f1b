package models;

/** A shape of the shape-mask list. */
public class ShapeItem {
}
