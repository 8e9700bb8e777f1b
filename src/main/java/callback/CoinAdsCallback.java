package callback;

/** The coins dialog's caller; the dialog passes it on and calls nothing on it. */
public interface CoinAdsCallback {
}
