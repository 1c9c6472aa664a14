package encode;

public final class ScrollText extends Element
{
	public String text;
	public String label;
	public int length;
	private int step;
	public int offset;
	public int target;

	public ScrollText()
	{
		this.step = 1;
		this.offset = 0;
		this.target = 0;
	}

	public ScrollText(final String text, final int length)
	{
		this.step = 1;
		this.offset = 0;
		this.target = 0;
		this.text = text;
		this.length = length;
	}

	public ScrollText(final int posX, final int posY,
			final String text)
	{
		this.step = 1;
		this.offset = 0;
		this.target = 0;
		this.posX = posX;
		this.posY = posY;
		this.text = text;
	}

	/**
	 * Once offset passes length - width it restarts at -20, giving a lead-in before the text
	 * re-enters. Example: length 100, width 60 wraps when offset exceeds 40.
	 */
	public final void scroll(final int width)
	{
		this.offset += this.step;
		if (this.offset > this.length - width)
		{
			this.offset = -20;
		}
	}


	/** Alignment of a text line: 0 left, 1 right, 2 centred. */
	public int state;


	/** Of a server event: 1 is offered on other players, others in the city menu. */
	public byte type;

}
