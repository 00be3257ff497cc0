package app.range.split

/**
 * An implementation of sequence representing ranges of indices
 * around some delimiter sequence of chars.
 * @param input Plaintext sequence of chars to scan through.
 * @param startIndex Index in [input] to start scanning at.
 * @param limit The maximum amount of ranges to consider.
 * @param getNextMatch A delegate performing the logic of matching
 * the delimiter sequence around which ranges are constructed.
 */
internal class DelimitedRangeSequence(
  private val input: CharSequence,
  private val startIndex: Int,
  private val limit: Int,
  private val getNextMatch: (CharSequence, Int) -> Pair<Int, Int>?
) : Sequence<IntRange> {

  /**
   * State -1 means the next range is not yet computed, 0 means the sequence is exhausted, and 1
   * means pendingRange holds a range.
   */
  override fun iterator(): Iterator<IntRange> = object : Iterator<IntRange> {
    private var pendingRange: IntRange? = null
    private var matchCount = 0
    private var state = -1
    private var currentStart = startIndex.coerceIn(0..input.length)
    private var nextSearch = currentStart

    override fun next() = nextRange()
    override fun hasNext(): Boolean {
      if (state == -1) computeNext()
      return state == 1
    }

    private fun computeNext() {
      if (nextSearch < 0) {
        state = 0
        pendingRange = null
      } else {
        // Once the limit-th range is reached, it runs to the end of the input. With limit 2 and
        // "a,b,c", the ranges are 0..0 and 2..4.
        val isMaxMatches = limit > 0 && ++matchCount >= limit
        var isFinalRange = true

        if (!isMaxMatches && nextSearch <= input.length) {
          getNextMatch(input, nextSearch)?.let { (index, length) ->
            pendingRange = currentStart until index
            currentStart = index + length
            // Step past a zero-length match so the next search does not find it again forever.
            nextSearch = currentStart + if (length == 0) 1 else 0
            isFinalRange = false
          }
        }

        if (isFinalRange) {
          // Empty when the input ends with a delimiter, because currentStart then equals
          // input.length.
          pendingRange = currentStart..input.lastIndex
          nextSearch = -1
        }
        state = 1
      }
    }

    fun nextRange(): IntRange {
      if (state == -1) computeNext()
      if (state == 0) throw NoSuchElementException()
      val rv = pendingRange as IntRange
      pendingRange = null
      state = -1
      return rv
    }
  }
}
