/*
 * Checks that parse collapses runs of spaces and keeps a quoted phrase as one token without its
 * quotes, and that max_one_of returns null for an empty collection.
 */
package attach.nl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class NLAttachTest {

	@Test
	void parseTakesRunsOfSpacesAsOne() {
		assertArrayEquals(new String[] { "go", "big red", "5" }, NLAttach.parse(" go  \"big red\"  5"));
	}

	@Test
	void maxOneOfAnEmptyCollectionIsNull() {
		assertNull(NLAttach.max_one_of((Integer i) -> i, List.<Integer>of()));
	}
}
