/*
 * Plain data holder for one table's number, look, seat count, lock, play state and bet.
 */
package encode;

public final class TableInfo {
	public byte number;
	public byte look;
	public byte seated;
	public boolean locked;
	public boolean playing;
	public int bet;
	public String betText;
}
