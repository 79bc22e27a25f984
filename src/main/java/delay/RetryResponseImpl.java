/*
 * Immutable holder of one wait time, created through RetryResponse.create.
 */
package delay;

final class RetryResponseImpl extends RetryResponse {
  private final long nextRequestWaitMillis;

  RetryResponseImpl(long nextRequestWaitMillis) {
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  @Override
  public long getNextRequestWaitMillis() {
    return nextRequestWaitMillis;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Equality holds against any RetryResponse with the same wait, not only instances of this
    // class.
    if (o instanceof RetryResponse) {
      RetryResponse that = (RetryResponse) o;
      return this.nextRequestWaitMillis == that.getNextRequestWaitMillis();
    }
    return false;
  }

  @Override
  public int hashCode() {
    long a = nextRequestWaitMillis;
    int h = 1000003;
    // Folds the high and low halves of the long into the seed. For 1000 the high half is 0, giving
    // 1000003 ^ 1000 = 999851.
    h ^= (int) (a ^ (a >>> 32));
    return h;
  }

  @Override
  public String toString() {
    return "LogResponse{"
        + "nextRequestWaitMillis=" + nextRequestWaitMillis
        + "}";
  }
}
