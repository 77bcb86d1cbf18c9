package unnamed;

import java.io.IOException;

/**
 * Loads data at a given position.
 */
public interface MediaPeriod extends SequenceableLoader {

  /**
   * Prepares the period.
   *
   * @param callback A callback to receive updates from the period.
   * @param positionUs The position in microseconds.
   */
  void prepare(MediaPeriod.Callback callback, long positionUs);

  /**
   * Returns the {@link TrackGroupArray} exposed by this period.
   */
  TrackGroupArray getTrackGroups();

  /**
   * Throws an error that's preventing the period from becoming prepared.
   *
   * @throws IOException The underlying error.
   */
  void maybeThrowPrepareError() throws IOException ;

  /**
   * Attempts to read a discontinuity, returning its position in microseconds.
   */
  long readDiscontinuity();

  @Override
  long f();

  /**
   * Attempts to seek to the specified position in microseconds.
   *
   * @param positionUs The position in microseconds.
   * @return The actual position to which the period seeked, in microseconds.
   */
  long seekToUs(long positionUs);

  /**
   * Adjusts a seek position according to the given parameters.
   *
   * @param positionUs The position to adjust, in microseconds.
   * @param parameters Parameters that control how the seek is performed.
   * @return The adjusted position to seek to, in microseconds.
   */
  long getAdjustedSeekPositionUs(long positionUs, SeekParameters parameters);

  @Override
  long b();

  /**
   * Selects tracks for the period, returning a position in microseconds.
   */
  long selectTracks(
      TrackSelection[] selections,
      boolean[] mayRetainStreamFlags,
      SampleStream[] streams,
      boolean[] streamResetFlags,
      long positionUs);

  /**
   * Discards buffered media up to the given position.
   */
  void discardBuffer(long positionUs, boolean toKeyframe);

  @Override
  boolean continueLoading(long positionUs);

  @Override
  void reevaluateBuffer(long positionUs);

  /** Receives updates from a {@link MediaPeriod}. */
  interface Callback extends SequenceableLoader.Callback<MediaPeriod> {

    /** Called when the period has been prepared. */
    void onPrepared(MediaPeriod mediaPeriod) ;
  }
}
