package xplugin.comp.basic.rt.vp;

import static org.junit.jupiter.api.Assertions.assertNull;

import javafx.beans.property.SimpleBooleanProperty;

import org.junit.jupiter.api.Test;

/**
 * An attachment constant whose value is not made yet passes nothing on.
 */
class RtConstTest {

	@Test
	void anAttachmentNotYetMadeIsPassedOver() {
		RtConst rt = new RtConst(new SimpleBooleanProperty(true));
		rt.update();
		rt.redimension(2);
		assertNull(rt.spawn(null));
		assertNull(rt.respawn(null));
	}
}
