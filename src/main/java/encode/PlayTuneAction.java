/*
 * Action that looks up a stored tune named by the decimal form of its index byte and plays its
 * data from the owner's list, or opens the navigator prompt for that index when no such name
 * exists; either way the owner's state becomes 1.
 */
package encode;

final class PlayTuneAction
  implements Action
{
  private MusicPlayer owner;
  private final byte index;
  
  PlayTuneAction(MusicPlayer owner, byte index)
  {
    this.owner = owner;
    this.index = index;
  }
  
  public final void perform()
  {
    int i;
    if ((i = MusicPlayer.instance.indexOfName(new StringBuffer().append(index).toString())) == -1) {
      Navigator.getInstance().openPrompt(index);
    } else {
      MusicPlayer.instance.play((byte[])MusicPlayer.getDataList(owner).elementAt(i));
    }
    owner.state = 1;
  }
}
