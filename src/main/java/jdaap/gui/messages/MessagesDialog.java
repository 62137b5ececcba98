package jdaap.gui.messages;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jdaap.gui.components.text.DoubleTextField;

/**
 * The messages and questions of the screens, each shown in a modal dialog over its owner (null:
 * over the screen); a question returns the user's answer.
 */
public class MessagesDialog {

	public static final int VL_SIM = JOptionPane.YES_OPTION;
	public static final int VL_NAO = JOptionPane.NO_OPTION;
	public static final int VL_CANCEL = JOptionPane.CANCEL_OPTION;

	private static final String[] SIM_NAO = { "Sim", "Não" };

	public static void informMessage(Component owner, String message) {
		informMessage(owner, "Informação", message);
	}

	public static void informMessage(Component owner, String title, String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void successMessage(Component owner, String message) {
		successMessage(owner, "Sucesso", message);
	}

	public static void successMessage(Component owner, String title, String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	public static void warningMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "Atenção", JOptionPane.WARNING_MESSAGE);
	}

	public static void errorMessage(String message) {
		errorMessage(null, message);
	}

	public static void errorMessage(Component owner, String message) {
		errorMessage(owner, "Erro", message);
	}

	public static void errorMessage(Component owner, String title, String message) {
		JOptionPane.showMessageDialog(owner, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/** Shows the error's message, with its stack trace in a scrollable box. */
	public static void showException(Component owner, Throwable e) {
		e.printStackTrace();
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		JTextArea area = new JTextArea(trace.toString());
		area.setEditable(false);
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(new Dimension(600, 200));
		String message = e.getMessage() != null ? e.getMessage() : e.getClass().getName();
		JOptionPane.showMessageDialog(owner, new Object[] { message, scroll }, "Erro", JOptionPane.ERROR_MESSAGE);
	}

	/** A long text, in a scrollable box of the given size. */
	public static void textMessage(Component owner, String title, String message, Dimension size) {
		JTextArea area = new JTextArea(message);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(size);
		JOptionPane.showMessageDialog(owner, scroll, title, JOptionPane.PLAIN_MESSAGE);
	}

	public static void textMessage(Component owner, String title, String message) {
		textMessage(owner, title, message, new Dimension(500, 250));
	}

	public static void textMessage(Component owner, String message) {
		textMessage(owner, "Mensagem", message);
	}

	/** Whether the user answers "Sim". */
	public static boolean confirmMessageSimNao(Component owner, String title, String message) {
		return JOptionPane.showOptionDialog(owner, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, SIM_NAO, SIM_NAO[0]) == 0;
	}

	public static boolean confirmMessageSimNao(String title, String message) {
		return confirmMessageSimNao(null, title, message);
	}

	/** Whether the user confirms (OK). */
	public static boolean confirmMessage(Component owner, String title, String message) {
		return JOptionPane.showConfirmDialog(owner, message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION;
	}

	/** VL_SIM, VL_NAO or VL_CANCEL (also when the dialog is closed). */
	public static int confirmMessageCancel(String title, String message) {
		int answer = JOptionPane.showOptionDialog(null, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, new String[] { "Sim", "Não", "Cancelar" }, "Sim");
		return answer == JOptionPane.CLOSED_OPTION ? VL_CANCEL : answer;
	}

	/** Whether the user picks the first of the two options. */
	public static boolean confirmMessageOption(String title, String message, String[] options) {
		return confirmMessageOption(null, title, message, options) == 0;
	}

	/** The index of the option picked, -1 when the dialog is closed. */
	public static int confirmMessageOption(Component owner, String title, String message, String[] options) {
		return JOptionPane.showOptionDialog(owner, message, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
	}

	/** The index of the button picked, null when the dialog is closed. */
	public static Integer optionButtonMessage(Component owner, String title, String message, String[] options) {
		int answer = confirmMessageOption(owner, title, message, options);
		return answer < 0 ? null : answer;
	}

	/**
	 * Lets the user pick one of the items "VALUE,Label;VALUE,Label;..." from a list and returns
	 * its value; null when cancelled.
	 */
	public static String optionMessage(Component owner, String title, String itens) {
		ArrayList<String> valores = new ArrayList<String>();
		ArrayList<String> rotulos = new ArrayList<String>();
		for (String item : itens.split(";")) {
			if (item.isEmpty()) {
				continue;
			}
			int virgula = item.indexOf(',');
			valores.add(virgula < 0 ? item : item.substring(0, virgula));
			rotulos.add(virgula < 0 ? item : item.substring(virgula + 1));
		}
		Object escolhido = JOptionPane.showInputDialog(owner, title, title, JOptionPane.QUESTION_MESSAGE, null,
				rotulos.toArray(), rotulos.isEmpty() ? null : rotulos.get(0));
		int i = rotulos.indexOf(escolhido);
		return i < 0 ? null : valores.get(i);
	}

	/** The text typed, null when cancelled. */
	public static String inputMessage(Component owner, String message, String title) {
		return inputMessage(owner, message, title, null);
	}

	public static String inputMessage(String message, String title) {
		return inputMessage(null, message, title, null);
	}

	public static String inputMessage(String message, String title, String initial) {
		return inputMessage(null, message, title, initial);
	}

	private static String inputMessage(Component owner, String message, String title, String initial) {
		return (String) JOptionPane.showInputDialog(owner, message, title, JOptionPane.QUESTION_MESSAGE, null, null, initial);
	}

	public static String inputTextField(Component owner, String message) {
		JTextField field = new JTextField(30);
		int answer = JOptionPane.showConfirmDialog(owner, new Object[] { message, field }, message,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? field.getText() : null;
	}

	/** A text of several lines, typed in a box of the given size; null when cancelled. */
	public static String inpuTextMessage(Component owner, String title, String message, Dimension size) {
		JTextArea area = new JTextArea();
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(size);
		int answer = JOptionPane.showConfirmDialog(owner, new Object[] { message, scroll }, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? area.getText() : null;
	}

	public static String inpuTextMessage(Component owner, String title, String message) {
		return inpuTextMessage(owner, title, message, new Dimension(400, 100));
	}

	public static String inputPassword(Component owner, String message) {
		JPasswordField field = new JPasswordField(20);
		int answer = JOptionPane.showConfirmDialog(owner, new Object[] { message, field }, message,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? new String(field.getPassword()) : null;
	}

	/** The number typed (Brazilian or plain notation), null when cancelled or not a number. */
	public static Double inputDouble(Component owner, String message, String title, Object initial) {
		DoubleTextField field = new DoubleTextField();
		if (initial instanceof Number) {
			field.setValue(((Number) initial).doubleValue());
		} else if (initial != null) {
			field.setText(initial.toString());
		}
		int answer = JOptionPane.showConfirmDialog(owner, new Object[] { message, field }, title,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		return answer == JOptionPane.OK_OPTION ? field.getValue() : null;
	}

	/** The whole number typed, null when cancelled or not a number. */
	public static Integer inputInteger(Component owner, String message, String title, Integer initial) {
		String text = inputMessage(owner, message, title, initial == null ? null : initial.toString());
		try {
			return text == null ? null : Integer.valueOf(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A file to open, or null. */
	public static File openFileChosser(Component owner) {
		return openFileChosser(owner, true, null);
	}

	/** Where to save the file of the suggested name, or null. */
	public static File openFileChosser(Component owner, String fileName) {
		return openFileChosser(owner, false, fileName);
	}

	/** A file to open (open true) or where to save one (open false), or null. */
	public static File openFileChosser(Component owner, boolean open, String fileName) {
		JFileChooser chooser = new JFileChooser();
		if (fileName != null) {
			chooser.setSelectedFile(new File(fileName));
		}
		int answer = open ? chooser.showOpenDialog(owner) : chooser.showSaveDialog(owner);
		return answer == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
	}
}
