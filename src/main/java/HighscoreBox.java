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
  
  public HighscoreBox(NonsensMIDlet paramNonsensMIDlet)
  {
    // Entry of at most 16 characters, with constraint 0 (ANY).
    super("Highscore!", "", 16, 0);
    this.midlet = paramNonsensMIDlet;
    this.doneCommand = new Command("done", 1, 1);
    addCommand(this.doneCommand);
    setCommandListener(this);
  }
  
  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    // Only done saves; other commands are ignored.
    if (paramCommand == this.doneCommand) {
      this.midlet.saveHighscore(getString());
    }
  }
}
