package processing;

/** Merge: an adapter's results go to its image's request together; Extend: each is dispatched alone. */
public enum ResultMode {
    Merge,
    Extend
}
