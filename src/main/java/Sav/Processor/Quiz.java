package Sav.Processor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A modal dialog with a message, a prompt with a text field and an OK button. OK, Enter in the
 * field or closing the window hides it.
 */
class Quiz extends Dialog implements ActionListener {
  TextField field = new TextField(20);

  Quiz(String title, String message, String prompt) {
    super((Frame) null, title, true);
    TextArea text = new TextArea(message, 4, 40, TextArea.SCROLLBARS_NONE);
    text.setEditable(false);
    add(text, BorderLayout.CENTER);
    Panel panel = new Panel();
    panel.add(new Label(prompt));
    panel.add(field);
    Button ok = new Button("OK");
    panel.add(ok);
    add(panel, BorderLayout.SOUTH);
    field.addActionListener(this);
    ok.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    setVisible(false);
  }
}
