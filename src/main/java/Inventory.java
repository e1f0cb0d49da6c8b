import java.util.Hashtable;

/**
 * The pet's items, training and money, kept in memory
 */
public final class Inventory {
	/**
	 * Item counts (Integer) by item name
	 */
	private Hashtable items = new Hashtable();

	private int training = 0;

	private int money = 0;

	/**
	 * @return how many of the named item the pet has, 0 for none
	 */
	public final int getItemCount(String name) {
		Integer count = (Integer) this.items.get(name);

		if (count == null) {
			return 0;
		}

		return count.intValue();
	}

	public final void addTraining(int amount) {
		this.training = this.training + amount;
	}

	public final void addMoney(int amount) {
		this.money = this.money + amount;
	}
}
