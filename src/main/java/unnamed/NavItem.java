/*
 * A text item that can hold focus and has links to neighbours in four directions. Each link starts
 * as the item itself, so an unlinked direction leaves focus in place; the key and focus hooks are
 * empty.
 */
package unnamed;

public class NavItem extends TextItem {

	protected NavItem leftItem;
	protected NavItem rightItem;
	protected NavItem upItem;
	protected NavItem downItem;

	public NavItem() {
		this.leftItem = this;
		this.rightItem = this;
		this.upItem = this;
		this.downItem = this;
	}

	public void onKey(int kc) {
	}

	public NavItem neighborFor(int dir) {
		NavItem destination = this;
		if (dir == 24) {
			destination = leftItem;
		} else if (dir == 29) {
			destination = rightItem;
		} else if (dir == 25) {
			destination = upItem;
		} else if (dir == 28) {
			destination = downItem;
		}
		return destination;
	}

	public void focusLost() {

	}

	public void focusGained(int key) {
	}

	protected TextItem asItem() {
		return this;
	}
}
