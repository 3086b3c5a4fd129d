package Sav;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Answers the processor's reminder before the first test, as a user would: it types a number into
 * the dialog's field and clicks OK, while PN is loaded. Needs a display (Xvfb). As a program it
 * does the same in a new JVM and then runs the main class named by its first argument.
 */
public class Reminder extends RunListener {
  public void testRunStarted(Description description) throws Exception {
    answer();
  }

  public static void main(String[] args) throws Exception {
    answer();
    Class.forName(args[0]).getMethod("main", String[].class)
        .invoke(null, (Object) java.util.Arrays.copyOfRange(args, 1, args.length));
  }

  static void answer() throws Exception {
    Thread user = new Thread() {
      public void run() {
        while (!done)
          try {
            Robot robot = new Robot();
            for (Window window : Window.getWindows())
              if (window instanceof Dialog && window.isShowing() && ((Dialog) window).getTitle().endsWith("Reminder")) {
                click(robot, find((Container) window, java.awt.TextField.class));
                robot.keyPress(KeyEvent.VK_1);
                robot.keyRelease(KeyEvent.VK_1);
                click(robot, find((Container) window, Button.class));
              }
            Thread.sleep(200);
          } catch (Exception e) {
            e.printStackTrace(); // a dialog still being laid out: tried again
          }
      }
    };
    user.setDaemon(true);
    user.start();
    Class.forName("Sav.Processor.PN");
    done = true;
  }

  static volatile boolean done;

  static Component find(Container container, Class<?> type) {
    for (Component component : container.getComponents()) {
      if (type.isInstance(component)) return component;
      if (component instanceof Container) {
        Component found = find((Container) component, type);
        if (found != null) return found;
      }
    }
    return null;
  }

  static void click(Robot robot, Component component) {
    Point point = component.getLocationOnScreen();
    robot.mouseMove(point.x + component.getWidth() / 2, point.y + component.getHeight() / 2);
    robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    robot.waitForIdle();
  }
}
