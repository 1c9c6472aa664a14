/*
 * Generates pseudo-random numbers with RC4: the constructor mixes the key into a 256-entry
 * permutation, and each output byte comes from further swaps in that table.
 */
package encode;

public final class Rc4Random
{

	private int[] state = new int[256];

	private int indexI = 0;

	private int indexJ = 0;

	private void swap(int i, int j)
	{
		int temp = this.state[i];
		this.state[i] = this.state[j];
		this.state[j] = temp;
	}

	public Rc4Random(byte[] key)
	{
		for (int i = 0; i < 256; i++)
		{
			this.state[i] = i;
		}
		int j = 0;
		for (int i = 0; i < 256; i++)
		{
			// The key repeats cyclically across the 256 steps, and all sums wrap within 0 to 255.
			j = j + this.state[i] + key[(i % key.length)] & 0xFF;
			swap(i, j);
		}
	}

	private int nextByte()
	{
		this.indexI = (this.indexI + 1 & 0xFF);
		this.indexJ = (this.indexJ + this.state[this.indexI] & 0xFF);
		swap(this.indexI, this.indexJ);
		int index = this.state[this.indexI] + this.state[this.indexJ] & 0xFF;
		return this.state[index];
	}

	public final int nextInt()
	{
		// Four successive bytes form the int, first byte lowest, so the result can be negative
		// when the fourth byte is 128 or more.
		return nextByte() + (nextByte() << 8) + (nextByte() << 16) + (nextByte() << 24);
	}
}
