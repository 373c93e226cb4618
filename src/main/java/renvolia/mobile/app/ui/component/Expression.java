package renvolia.mobile.app.ui.component;

/**
 * One "EX" node of a row style template: id, evaluated value and the operator with its operands.
 */
public class Expression {
	public String _id;
	public String _value;
	public int _operator;
	public String _leftOperand;
	public String _rightOperand;

	public Expression(String id, String value, int operator, String leftOperand, String rightOperand){
		_id = id;
		_value = value;
		_operator = operator;
		_leftOperand = leftOperand;
		_rightOperand = rightOperand;
	}

	public void SetValue(String val){
		_value = val;
	}
}
