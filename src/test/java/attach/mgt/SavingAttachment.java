package attach.mgt;

import attach.Attachment;

/**
 * An attachment that counts the project saves it is told of.
 */
public class SavingAttachment extends Attachment {

	static int saves = 0;

	@Override
	public void handleSave() {
		saves++;
	}
}
