/*
 * A text-entry screen for a highscore name of up to 16 characters; its one command hands the typed
 * text to the midlet's saveHighscore, which owns whatever happens next.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class HighscoreBox
  extends TextBox
  implements CommandListener
{
  NonsensMIDlet midlet;
  Command doneCommand;
  
  public HighscoreBox(NonsensMIDlet midlet)
  {
    // Title, empty starting text, a 16-character limit and constraint 0, which is TextField.ANY.
    super("Highscore!", "", 16, 0);
    this.midlet = midlet;
    this.doneCommand = new Command("done", 1, 1);
    addCommand(this.doneCommand);
    setCommandListener(this);
  }
  
  public void commandAction(Command command, Displayable displayable)
  {
    // Only doneCommand is added here, so this check matters only if other commands are attached to
    // the box.
    if (command == this.doneCommand) {
      this.midlet.saveHighscore(getString());
    }
  }
}
