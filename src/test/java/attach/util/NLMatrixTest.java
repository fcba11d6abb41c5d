package attach.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import xplugin.comp.extended.design.DCell;

/**
 * Growing a matrix keeps its old entries in the middle and gives every new outer cell the init
 * value; the centred matrix still finds an entry at its coordinates after a resize.
 */
class NLMatrixTest {

	static List<Long> grown(NLMatrix<String> m, int from) {
		for (int r = 0; r < 4; r++)
			for (int c = 0; c < 4; c++)
				m.set(r + from, c + from, "old");
		m.redimension(2, (r, c) -> "new");
		List<String> seen = new ArrayList<>();
		m.visit(seen::add);
		return List.of(seen.stream().filter("new"::equals).count(), seen.stream().filter("old"::equals).count(),
				(long) seen.size());
	}

	@Test
	void growingFillsTheOuterRing() {
		assertEquals(List.of(20L, 16L, 36L), grown(new NLMatrix.Array<>(4, 4, DCell.BoundaryMode.Edge), 0));
		assertEquals(List.of(20L, 16L, 36L), grown(new NLMatrix.Cart<>(4, 4), -2));
	}

	@Test
	void aCentredMatrixKeepsItsOriginWhenResized() {
		NLMatrix.Cart<String> m = new NLMatrix.Cart<>(4, 4);
		m.set(0, 0, "centre");
		m.redimension(2, (r, c) -> "new");
		assertEquals("centre", m.get(0, 0));
		m.redimension(-2, (r, c) -> "new");
		assertEquals("centre", m.get(0, 0));
	}
}
