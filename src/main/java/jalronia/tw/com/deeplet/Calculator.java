package jalronia.tw.com.deeplet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A four-function calculator. Every key calls key(View) from the layout; its label says what it
 * does. Operators work left to right: 2 + 3 × 4 = gives 20.
 */
public class Calculator extends Activity {
	private TextView m_display;
	/** The result so far, and the operator waiting for its right operand (0 for none). */
	private double m_value;
	private char m_op;
	/** True when the next digit starts a new number. */
	private boolean m_new_entry = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator);
		m_display = (TextView) findViewById(R.id.calculator_display);
	}

	public void key(View v) {
		char k = ((Button) v).getText().charAt(0);
		String shown = m_display.getText().toString();
		if (Character.isDigit(k) || k == '.') {
			if (m_new_entry) {
				shown = "0";
				m_new_entry = false;
			}
			if (k != '.' && shown.equals("0")) {
				shown = String.valueOf(k);
			} else if (k != '.' || !shown.contains(".")) {
				shown += k;
			}
		} else if (k == 'C') {
			m_value = 0;
			m_op = 0;
			m_new_entry = true;
			shown = "0";
		} else {
			double operand;
			try {
				operand = Double.parseDouble(shown);
			} catch (NumberFormatException e) {
				operand = 0;
			}
			if (m_op == 0) {
				m_value = operand;
			} else if (!m_new_entry) {
				m_value = calculate(m_value, m_op, operand);
			}
			m_op = (k == '=') ? 0 : k;
			m_new_entry = true;
			shown = format(m_value);
			if (Double.isNaN(m_value) || Double.isInfinite(m_value)) {
				m_value = 0;
				m_op = 0;
			}
		}
		m_display.setText(shown);
	}

	static double calculate(double a, char op, double b) {
		switch (op) {
			case '+':
				return a + b;
			case '-':
				return a - b;
			case '×':
				return a * b;
			default:
				return a / b;
		}
	}

	/** Whole numbers show without ".0"; a division by zero shows "Error". */
	static String format(double v) {
		if (Double.isNaN(v) || Double.isInfinite(v)) {
			return "Error";
		}
		if (v == Math.rint(v) && Math.abs(v) < 1e15) {
			return String.valueOf((long) v);
		}
		return String.valueOf(v);
	}
}
