/*
 * Builds an editable form for one record and reads it back. init rebuilds an empty form column
 * above the action bar. createControl adds one captioned row per field and records it in _fields,
 * keyed by property name, and in _order, in display order. getValue, validateFields and
 * getInstanceData read the live controls. Code-driven writes go through setControl with _loading
 * set, so only user edits mark the form dirty. Date fields are shown in an editing pattern in UTC
 * and read back as millisecond strings, which parseDate turns into "/Date(ms)/" on save.
 */
package renvolia.mobile.app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The form composites (types 2 and 3): one record as captioned controls in the panel, an
 * optional title area, section headers and action buttons. Controls by field type: enum
 * options give a Spinner, type 3 a CheckBox ("true"/"false"), types 7/13/14 a date text
 * edited as "yyyy-MM-dd HH:mm" / "yyyy-MM-dd" / "HH:mm" (values are read and written as
 * milliseconds, saved as "/Date(ms)/"), type 10 (the instance id) no control, anything else an
 * EditText (masked when the caption or field says password, e-mail input when it says email).
 */
public class ADDFormView extends ADDComposite implements IDevFormView
{
	/**
	 * Type codes checked in createControl. The enum type gets a Spinner even without options, but
	 * image bytes take precedence over every type.
	 */
	static final int TYPE_ENUM = 5;
	static final int TYPE_BOOLEAN = 3;
	static final int TYPE_ID = 10;

	LinearLayout _form;
	LinearLayout _title;
	LinearLayout _titleFields;
	/**
	 * Names of id-type fields, and names set through setValue before any control exists, live in
	 * _fields but never in _order. They are therefore skipped by validateFields,
	 * setFirstFieldStyle and getInstanceData.
	 */
	Hashtable _fields = new Hashtable();
	Vector _order = new Vector();
	/**
	 * Section header views keyed by title, with a null title stored as "".
	 */
	Hashtable _sections = new Hashtable();
	String _compositeHeader;
	/**
	 * _dirty is set only by user edits; _loading suppresses changed() while code fills the
	 * controls.
	 */
	boolean _dirty = false;
	boolean _loading = false;

	public ADDFormView(IDevContainer container, int type)
	{
		super(container, type);
	}

	/**
	 * Discards the previous form, title and every field, section and title reference, then starts
	 * a fresh padded column.
	 */
	public void init(boolean IsOffline, int count, boolean hasData, boolean hasTrkrImage)
	{
		ensurePanel();
		ViewGroup fm = _panel.getFieldManager();
		if (_form != null)
			fm.removeView(_form);
		if (_title != null)
			fm.removeView(_title);
		_fields.clear();
		_order.removeAllElements();
		_sections.clear();
		_title = null;
		_titleFields = null;
		_form = new LinearLayout(_activity);
		_form.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(8);
		_form.setPadding(pad, pad, pad, pad);
		// The form goes just before the action bar when that bar is already in the field manager,
		// so buttons stay under the fields; otherwise it goes at the end.
		int index = fm.getChildCount();
		if (_actionPanel != null && fm.indexOfChild(_actionPanel) >= 0)
			index = fm.indexOfChild(_actionPanel);
		fm.addView(_form, index, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		_dirty = false;
	}

	void ensureForm()
	{
		// Lets any builder method run first by creating the form once with default arguments.
		if (_form == null)
			init(false, 0, false, false);
	}

	int dp(int v)
	{
		// Converts dp to pixels; dp(8) at density 1.5 gives 12.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, _activity.getResources().getDisplayMetrics());
	}

	public void show()
	{
		ensureForm();
		_form.setVisibility(View.VISIBLE);
		redrawActions();
	}

	public void createControlForTitle(String tpImgFile, boolean DrawDownTp)
	{
		ensureTitle();
		if (tpImgFile != null && tpImgFile.length() > 0)
		{
			int res = ADDUtil.getResource(tpImgFile);
			// A lookup result of 0 adds no icon. A found icon is inserted at index 0, ahead of any
			// title fields.
			if (res != 0)
			{
				ImageView iv = new ImageView(_activity);
				iv.setImageResource(res);
				_title.addView(iv, 0);
			}
		}
		_title.setOrientation(DrawDownTp ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
	}

	void ensureTitle()
	{
		ensureForm();
		if (_title != null)
			return;
		_title = new LinearLayout(_activity);
		_title.setOrientation(LinearLayout.HORIZONTAL);
		_title.setPadding(dp(8), dp(8), dp(8), dp(8));
		ViewGroup fm = _panel.getFieldManager();
		// The title sits immediately before the form column, below any header or top action bar
		// placed earlier.
		fm.addView(_title, fm.indexOfChild(_form));
	}

	public void createControl(String caption, int type, String propName, boolean IsActive, boolean HasData,
			boolean DrawDown, int len, EnumOption[] enumOptions, IntRange rng, int[] bytes, boolean mandatory, String tp,
			String text)
	{
		ensureForm();
		// The id field gets no row. Its value stays in FieldData.data, which getValue returns as
		// is.
		if (type == TYPE_ID)
		{
			_fields.put(propName, new FieldData(type, null, null, propName, text, false, mandatory, false, null));
			return;
		}
		LinearLayout row = new LinearLayout(_activity);
		// With DrawDown the caption and control share a row and the control takes the remaining
		// width; otherwise the caption sits above the control.
		row.setOrientation(DrawDown ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		row.setPadding(0, dp(4), 0, dp(4));
		TextView label = new TextView(_activity);
		label.setText(mandatory ? caption + " *" : caption);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		View control;
		// A field with image bytes shows as an image whatever its type. setControl and readControl
		// treat it as having no control value, so its value is the stored data.
		if (bytes != null)
		{
			ImageView iv = new ImageView(_activity);
			iv.setAdjustViewBounds(true);
			setImage(iv, toBytes(bytes));
			control = iv;
		}
		else if ((enumOptions != null && enumOptions.length > 0) || type == TYPE_ENUM)
		{
			Spinner sp = new Spinner(_activity);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(_activity, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Position 0 is a blank entry meaning "no value", so option i sits at position i + 1;
			// setControl and readControl both rely on this offset.
			adapter.add("");
			for (int i = 0; enumOptions != null && i < enumOptions.length; i++)
				adapter.add(enumOptions[i].Name);
			sp.setAdapter(adapter);
			sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					changed();
				}

				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
			control = sp;
		}
		else if (type == TYPE_BOOLEAN)
		{
			CheckBox cb = new CheckBox(_activity);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					changed();
				}
			});
			control = cb;
		}
		else
		{
			EditText et = new EditText(_activity);
			// The caption and property name are searched together, lowercased, so either can mark
			// a password or e-mail field. Date types are checked first and take priority over
			// both.
			String name = (caption + " " + propName).toLowerCase(Locale.US);
			if (isDate(type))
				et.setInputType(InputType.TYPE_CLASS_DATETIME);
			else if (name.indexOf("password") >= 0)
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			else if (name.indexOf("email") >= 0 || name.indexOf("e-mail") >= 0)
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			// A len of 0 or less leaves the length unlimited.
			if (len > 0)
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
			et.addTextChangedListener(new TextWatcher()
			{
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				public void afterTextChanged(Editable s)
				{
					changed();
				}
			});
			control = et;
		}
		control.setEnabled(IsActive);
		row.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		row.addView(control, DrawDown
				? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
				: new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		_form.addView(row);
		// The enum options are kept as the tag for setControl and readControl. The data starts
		// empty, and setControl replaces it with the initial text, which getInstanceData uses as
		// the baseline for detecting changes.
		FieldData fd = new FieldData(type, control, label, propName, "", IsActive, mandatory, false, enumOptions);
		_fields.put(propName, fd);
		_order.addElement(propName);
		// Filling the new control fires its listener; _loading keeps that from counting as a user
		// edit.
		_loading = true;
		setControl(fd, text);
		_loading = false;
	}

	void changed()
	{
		if (!_loading)
			_dirty = true;
	}

	static boolean isDate(int type)
	{
		return type == 7 || type == 13 || type == 14;
	}

	static String editPattern(int type)
	{
		if (type == 13)
			return "yyyy-MM-dd";
		if (type == 14)
			return "HH:mm";
		return "yyyy-MM-dd HH:mm";
	}

	static SimpleDateFormat editFormat(int type)
	{
		SimpleDateFormat f = new SimpleDateFormat(editPattern(type), Locale.US);
		// The same UTC pattern is used to show and to parse, so a value round-trips. With lenient
		// parsing off, an out-of-range entry such as month 13 fails instead of rolling over.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		f.setLenient(false);
		return f;
	}

	static byte[] toBytes(int[] values)
	{
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	static void setImage(ImageView iv, byte[] data)
	{
		// Null or empty data clears the image, and so does data BitmapFactory cannot decode, since
		// it then returns null.
		Bitmap bmp = data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		iv.setImageBitmap(bmp);
	}

	void setControl(FieldData fd, String value)
	{
		if (value == null)
			value = "";
		// The baseline is the value as given, before any date formatting.
		fd.data = value;
		View c = fd.field;
		if (c instanceof Spinner)
		{
			EnumOption[] options = (EnumOption[]) fd.tag;
			// If no option matches, the blank entry at position 0 stays selected.
			int sel = 0;
			for (int i = 0; options != null && i < options.length; i++)
			{
				if (value.equals(options[i].Value))
				{
					sel = i + 1;
					break;
				}
			}
			((Spinner) c).setSelection(sel);
		}
		else if (c instanceof CheckBox)
		{
			((CheckBox) c).setChecked(value.equalsIgnoreCase("true") || value.equals("1"));
		}
		else if (c instanceof EditText)
		{
			String shown = value;
			if (isDate(fd.type))
			{
				Date d = parseDate(value);
				// A value parseDate cannot read is shown unchanged.
				if (d != null)
					shown = editFormat(fd.type).format(d);
			}
			((EditText) c).setText(shown);
			((EditText) c).setError(null);
		}
	}

	String readControl(FieldData fd)
	{
		View c = fd.field;
		if (c instanceof Spinner)
		{
			EnumOption[] options = (EnumOption[]) fd.tag;
			int sel = ((Spinner) c).getSelectedItemPosition();
			// The blank entry, or any position outside the options, reads as "".
			return options != null && sel > 0 && sel <= options.length ? options[sel - 1].Value : "";
		}
		if (c instanceof CheckBox)
			return ((CheckBox) c).isChecked() ? "true" : "false";
		if (c instanceof EditText)
		{
			String text = ((EditText) c).getText().toString();
			if (isDate(fd.type) && text.trim().length() > 0)
			{
				try
				{
					// Date text is parsed with the edit pattern and returned as epoch
					// milliseconds; for type 14, "01:00" reads back as "3600000". Text that fails
					// to parse is returned as typed, and validateFields later flags it.
					return Long.toString(editFormat(fd.type).parse(text.trim()).getTime());
				}
				catch (Exception e)
				{
					return text;
				}
			}
			return text;
		}
		return fd.data;
	}

	public void createControlForTitleImage(String imgname, int parentSize, int[] imgFileBytes, boolean IsImg)
	{
		ensureTitle();
		ImageView iv = new ImageView(_activity);
		iv.setAdjustViewBounds(true);
		if (imgFileBytes != null && imgFileBytes.length > 0)
			setImage(iv, toBytes(imgFileBytes));
		else if (imgname != null && imgname.length() > 0)
		{
			int res = ADDUtil.getResource(imgname);
			if (res != 0)
				iv.setImageResource(res);
		}
		// parentSize is in dp and gives a square; 0 or less wraps the content.
		int size = parentSize > 0 ? dp(parentSize) : ViewGroup.LayoutParams.WRAP_CONTENT;
		_title.addView(iv, new LinearLayout.LayoutParams(size, size));
		// The view is added even when IsImg is false, only hidden.
		iv.setVisibility(IsImg ? View.VISIBLE : View.GONE);
	}

	public void createControlForTitleFields()
	{
		ensureTitle();
		// The field column is created once. It follows any title images and takes the remaining
		// width.
		if (_titleFields != null)
			return;
		_titleFields = new LinearLayout(_activity);
		_titleFields.setOrientation(LinearLayout.VERTICAL);
		_title.addView(_titleFields, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
	}

	public void createSectionHeader(String text)
	{
		ensureForm();
		TextView header = new TextView(_activity);
		header.setText(text);
		header.setTypeface(Typeface.DEFAULT_BOLD);
		header.setTextColor(ADDConstants.COLOR.COMPOSITEHEADER_FONT_COLOR);
		header.setBackgroundColor(ADDConstants.COLOR.LID_COMPOSITEHEADERBG);
		header.setPadding(dp(6), dp(4), dp(6), dp(4));
		_form.addView(header);
		// A later header with the same title replaces the map entry, so setSectionHeader updates
		// only the newest one.
		_sections.put(text == null ? "" : text, header);
	}

	/**
	 * Shows the value of field in the section header titled title: "title: value", or the
	 * title alone when the value is empty.
	 */
	public void setSectionHeader(String title, String field, String value)
	{
		TextView header = (TextView) _sections.get(title == null ? "" : title);
		if (header == null)
			return;
		// The field argument is not part of the text; only the title and value are shown.
		header.setText(value == null || value.length() == 0 ? title : title + ": " + value);
	}

	public void setCompositeHeader(String title)
	{
		_compositeHeader = title;
		createCompositeHeader();
	}

	public void createCompositeHeader()
	{
		// addHeader replaces any header already in the panel.
		if (_compositeHeader != null && _compositeHeader.length() > 0)
			addHeader(_compositeHeader, null);
	}

	public void createHeaderText()
	{
		String text = _composite.getHeaderText();
		if (text == null || text.length() == 0)
			return;
		ensureForm();
		TextView tv = new TextView(_activity);
		tv.setText(text);
		tv.setPadding(dp(6), dp(6), dp(6), dp(6));
		// Index 0 puts the header text above the first field row.
		_form.addView(tv, 0);
	}

	public void addActionPanel()
	{
		createActionPanel(_container);
	}

	public String getValue(String propName)
	{
		FieldData fd = (FieldData) _fields.get(propName);
		if (fd == null)
			return null;
		// Fields with a control report what is on screen now; fields without one report their
		// stored data.
		return fd.field == null ? fd.data : readControl(fd);
	}

	public void setValue(String propName, String val)
	{
		FieldData fd = (FieldData) _fields.get(propName);
		if (fd == null)
		{
			// An unknown name is kept as a control-less type-0 field, so getValue can return it,
			// but it is not in _order and never reaches getInstanceData.
			_fields.put(propName, new FieldData(0, null, null, propName, val, false, false, false, null));
			return;
		}
		// Setting a value from code must not mark the form dirty.
		_loading = true;
		setControl(fd, val);
		_loading = false;
	}

	/**
	 * Colours the title area with the PropColors colour of the first value of rec that has one.
	 */
	public void setTrackColor(DAOInstanceData rec, int pos)
	{
		if (rec == null || rec.DataList == null)
			return;
		Hashtable colors = _composite.get_propColorsHash();
		// Colours are looked up by value text, in record order.
		for (int i = 0; colors != null && i < rec.DataList.size(); i++)
		{
			String value = ((DAOPropertyData) rec.DataList.elementAt(i)).Value;
			Object color = value == null ? null : colors.get(value);
			if (color != null)
			{
				try
				{
					int c = Color.parseColor(color.toString());
					ensureTitle();
					_title.setBackgroundColor(c);
				}
				catch (IllegalArgumentException e)
				{
				}
				// The first value with a colour ends the scan, even if its colour string fails to
				// parse.
				return;
			}
		}
	}

	public void setValue(String propName, byte[] val, int[] imgs, boolean bytes)
	{
		byte[] data = val;
		// The byte array is preferred; the int array is used only when val is null.
		if (data == null && imgs != null)
			data = toBytes(imgs);
		setValue(propName, data);
	}

	public void setValue(String propName, byte[] val)
	{
		FieldData fd = (FieldData) _fields.get(propName);
		// For a non-image field, the bytes become text in the platform default charset.
		if (fd != null && fd.field instanceof ImageView)
			setImage((ImageView) fd.field, val);
		else
			setValue(propName, val == null ? "" : new String(val));
	}

	public void makeTitleHeaderVisible()
	{
		ensureTitle();
		_title.setVisibility(View.VISIBLE);
	}

	public String getFormattedDateValueForSave(String propName)
	{
		String value = getValue(propName);
		Date d = parseDate(value);
		// parseDate reads the millisecond string from readControl, so "3600000" is saved as
		// "/Date(3600000)/". Text that fails to parse is saved as typed.
		return d == null ? value : "/Date(" + d.getTime() + ")/";
	}

	public void resetValue(String propName)
	{
		setValue(propName, "");
	}

	public void showError(String fieldName, String error)
	{
		FieldData fd = (FieldData) _fields.get(fieldName);
		// EditText and CheckBox controls are TextViews and show the error themselves. Spinner and
		// image fields show it on their caption instead. Id fields have neither, so nothing is
		// shown.
		if (fd != null && fd.field instanceof TextView)
		{
			((TextView) fd.field).setError(error);
			fd.field.requestFocus();
		}
		else if (fd != null && fd.label instanceof TextView)
		{
			((TextView) fd.label).setError(error);
		}
	}

	public boolean removeField(String propName, String fromThe)
	{
		FieldData fd = (FieldData) _fields.remove(propName);
		_order.removeElement(propName);
		// A field with no control returns true only if it existed.
		if (fd == null || fd.field == null)
			return fd != null;
		// The control's parent is its row, so removing the row also removes the caption.
		View row = (View) fd.field.getParent();
		if (row != null && row.getParent() instanceof ViewGroup)
			((ViewGroup) row.getParent()).removeView(row);
		return true;
	}

	public boolean validateEmail(String val)
	{
		return val != null && Patterns.EMAIL_ADDRESS.matcher(val.trim()).matches();
	}

	/**
	 * Gives the first field the title look: larger bold text ("title"), or bold only for any
	 * other style.
	 */
	public void setFirstFieldStyle(String type)
	{
		if (_order.size() == 0)
			return;
		// This is the first field that got a control. Only EditText and CheckBox controls qualify
		// as TextViews.
		FieldData fd = (FieldData) _fields.get(_order.elementAt(0));
		if (fd == null || !(fd.field instanceof TextView))
			return;
		TextView tv = (TextView) fd.field;
		tv.setTypeface(Typeface.DEFAULT_BOLD);
		if ("title".equalsIgnoreCase(type))
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	}

	public boolean isDirty()
	{
		return _dirty;
	}

	public void setDirty(boolean dirty)
	{
		_dirty = dirty;
	}

	/**
	 * Checks e-mail fields and date fields; each bad one is marked and the result is false.
	 */
	public boolean validateFields()
	{
		boolean ok = true;
		for (int i = 0; i < _order.size(); i++)
		{
			FieldData fd = (FieldData) _fields.get(_order.elementAt(i));
			// Read-only fields, non-text controls and empty text pass without checks.
			if (fd == null || !(fd.field instanceof EditText) || !fd.editable)
				continue;
			String text = ((EditText) fd.field).getText().toString().trim();
			if (text.length() == 0)
				continue;
			int inputType = ((EditText) fd.field).getInputType();
			// The e-mail check relies on the input type, which createControl sets only when the
			// caption or name mentions e-mail.
			if ((inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					&& (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && !validateEmail(text))
			{
				showError(fd.propName, "Invalid e-mail address");
				ok = false;
			}
			else if (isDate(fd.type) && parseDate(readControl(fd)) == null)
			{
				showError(fd.propName, "Use the form " + editPattern(fd.type));
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * The form's record: every field with fromSave, else only the fields changed on the form.
	 */
	public DAOInstanceData getInstanceData(boolean fromSave)
	{
		DAOInstanceData data = new DAOInstanceData();
		data.ObjectType = _composite.getObjectType();
		data.InstanceId = _composite.getInstanceId();
		data.DataList = new Vector();
		for (int i = 0; i < _order.size(); i++)
		{
			String uid = (String) _order.elementAt(i);
			FieldData fd = (FieldData) _fields.get(uid);
			// Without fromSave, a field whose current value equals its baseline data is left out.
			if (!fromSave && readControl(fd).equals(fd.data))
				continue;
			String value = isDate(fd.type) ? getFormattedDateValueForSave(uid) : getValue(uid);
			// For uid "12.34" the property id is 34 and the prefix is "12". A name without a dot
			// is the id itself with prefix "". A non-numeric id part drops the field.
			int dot = uid.lastIndexOf('.');
			try
			{
				int propId = Integer.parseInt(dot < 0 ? uid : uid.substring(dot + 1));
				data.DataList.addElement(new DAOPropertyData(propId, dot < 0 ? "" : uid.substring(0, dot), value));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return data;
	}

	/**
	 * A button for the action in the action bar; Login and the predefined actions (New, Save,
	 * Cancel, Delete, Change Password) arrive here as (name, description, id).
	 */
	public void addAction(String fieldKey, String actionText, int actionId)
	{
		createActionPanel(_container);
		// fieldKey is used as the button's label.
		addActionButton(_actionPanel, fieldKey, actionId);
	}
}
