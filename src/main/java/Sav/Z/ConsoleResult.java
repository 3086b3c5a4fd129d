package Sav.Z;

/** <code>ConsoleResult</code> outputs result statuses to the console, as ConsoleProcess does.*/
public class ConsoleResult extends ConsoleProcess {
}
