package listeners;

/** Told how a full-screen ad load ended. */
public interface AdLoadListener {
    void onAdLoaded();

    void onAdFailed(String message);
}
