package ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class IPCPanelTest {

	@Test
	void storedPortIsFoundUnderItsId() {
		String id = "test-" + System.nanoTime();
		IPCPanel.cput(id, IPCPanel.IDPORT, "8790");
		assertEquals("8790", IPCPanel.getPortOf(id));
		assertNull(IPCPanel.getPortOf(id + "-unknown"));
	}
}
