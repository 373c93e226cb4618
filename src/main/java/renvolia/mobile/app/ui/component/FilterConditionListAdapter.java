/*
 * Builds an Android list of filter conditions in one of two layouts, chosen at construction. In
 * the option-list layout each condition is a header row followed by rows from its own option
 * adapter, and clicking an option stores the condition's new value and reports all values to the
 * delegate. In the advanced layout each condition takes two rows, a title and an editor (text
 * field, check box or spinner), and the text field and spinner write edits straight into the
 * shared condition value array. Both layouts turn flat list positions into conditions by walking
 * the sections in insertion order, and getValues adds back the text wildcards that the constructor
 * strips.
 */
package renvolia.mobile.app.ui.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.FilterConditionOption;
import renvolia.mobile.framework.serialization.DAOConfProperty;
import renvolia.mobile.framework.serialization.DAOFilterConditionValue;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;

import com.tordetec.BEEASHRAE.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class FilterConditionListAdapter extends BaseAdapter
  implements AdapterView.OnItemClickListener {

  /**
   * Kept as the tag of a reused EditText so the watcher bound for an earlier row can be found and
   * detached before the view is bound to another condition.
   */
  static class ViewBag {
    TextWatcher watcher;
  }

  FilterCondition[] conditionInfo = null;
  DAOFilterConditionValue[] conditionValues = null;
  FilterConditionListDelegate delegate = null;
  /**
   * Maps a displayed section index to the index in conditionInfo and conditionValues; needed
   * because conditions whose configured property is missing or unselected are skipped, so the two
   * indices can differ.
   */
  Map<Integer, Integer> sectionConditionIndexMap = new LinkedHashMap<Integer, Integer>();
  public final Map<FilterCondition, FilterConditionOptionListAdapter> sections = new LinkedHashMap<FilterCondition , FilterConditionOptionListAdapter>();
  public final Map<FilterCondition, ArrayAdapter<FilterConditionOption>> sectionsWithSpinners = new LinkedHashMap<FilterCondition , ArrayAdapter<FilterConditionOption>>();
  /**
   * One entry per displayed condition, in display order; it supplies the header views and, in
   * advanced mode, the condition for each row pair.
   */
  public final ArrayAdapter<FilterCondition> headers;
  public static final int TYPE_SECTION_HEADER = 0;
  Context _context = null;
  boolean advancedSearch = false;
  public int currenteventID = -1;

  public int mOrdinal = -1;

  /**
   * Result of resolving a flat list position: the option adapter, the row inside it and the
   * section's ordinal, which is the key used in sectionConditionIndexMap.
   */
  public class PositionAdapter {
    public FilterConditionOptionListAdapter adapter;
    public int position;
    public int section;
  }

  public FilterConditionListAdapter(Context context, FilterCondition[] info,
    Vector values, FilterConditionListDelegate d, int eventId, boolean advSearch) {
    _context = context;
    headers = new ArrayAdapter<FilterCondition>(context,R.layout.condition_title_list_item);
    advancedSearch = advSearch;	  
    conditionInfo = info;
    // The value vector is read by the same index as info, so both are expected to list conditions
    // in the same order.
    conditionValues = new DAOFilterConditionValue[values.size()];
    values.copyInto(conditionValues);
    delegate = d;
    currenteventID = eventId;
    DAOFilterConditionValue conditionValue;
    FilterCondition condition;
    DAOConfProperty confProperty;
    int i = 0, sectionIndex=0;
    for(i = 0; i < conditionInfo.length; i++) {
      condition = conditionInfo[i];
      if (condition.propId > 0){
        confProperty = StoreMgr.getConfPropertyMgr(eventId).GetConfProperty(condition.propId);
        if (confProperty == null || confProperty.isSelected()==false){
          // A skipped condition gets no header, section or map entry, and sectionIndex is not
          // advanced, so the remaining sections stay contiguous.
          continue;
        }
        condition.name = confProperty.getLabel();
      }

      conditionValue = conditionValues[i];
      // strip the wildcards added by getValues() for text conditions
      if(4 == condition.type) {
        String value = conditionValue.Value;
        if(value != null && value.length() > 0) {
          // Reverses getValues: with oper 9 the stored "%abc%" becomes "abc", with oper 10 "abc%"
          // becomes "abc"; the length checks keep a value that is nothing but the wildcards from
          // being cut further.
          if(9 == condition.oper && value.length() > 2) {            
            value = value.substring(1, value.length() - 1);
          } else if(10 == condition.oper && value.length() > 1) {
            value = value.substring(0, value.length() - 1);
          }
          conditionValue.Value = value;
        }
      }
      if (advancedSearch) {
        sectionConditionIndexMap.put(sectionIndex, i);

        // Only type 5 conditions get a spinner adapter; type 4 and 16 editors are built directly
        // in getViewForAdvancedSearch.
        if (4 != condition.type && 16 != condition.type && 5 == condition.type)
        {
          // add spinner items to map per condition
          ArrayAdapter<FilterConditionOption> spinnerAdapter = new ArrayAdapter<FilterConditionOption>(context,
                  android.R.layout.simple_spinner_item,
                  condition.options)
          {
            public View getView(int position, View convertView, ViewGroup parent)
            {
              TextView v = (TextView) super.getView(position, convertView, parent);

              FilterConditionOption conditionalOption = getItem(position);
              v.setText(conditionalOption.name);

              return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
              CheckedTextView c = (CheckedTextView) super.getDropDownView(position, convertView, parent);

              FilterConditionOption conditionalOption = getItem(position);
              c.setText(conditionalOption.name);

              return c;
            }
          };

          spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
          sectionsWithSpinners.put(condition, spinnerAdapter);
        }
      } else {
        // sections.size() before the put is this condition's section ordinal, the same ordinal
        // getPositionInAdaptor reports.
        sectionConditionIndexMap.put(sections.size(), i);
        FilterConditionOptionListAdapter a =
          new FilterConditionOptionListAdapter(
            _context,
            R.layout.condition_option_list_item,
            condition);
        a.setCheckedValue(conditionValue.Value == null ? "" : conditionValue.Value);
        sections.put(condition, a);
      }
      sectionIndex++;
      headers.add(condition);
    }
  }
  
  /**
   * Option-list example: two sections with 3 and 2 options give (1+3)+(1+2) = 7 rows.
   */
  public int getCount() {
    // total together all sections, plus one for each section header
    int total = 0;
    if (advancedSearch) {
    	// two rows per condition in advanced search: title and value
    	total = headers.getCount() * 2;
    } else {
    	for(Adapter adapter : sections.values())
    		total += 1 + adapter.getCount();
    }
    return total;
  }
  
  /**
   * In option-list mode position 0 of a section returns the FilterCondition itself and later
   * positions return option items; positions past the end, and every position in advanced mode,
   * give null.
   */
  public Object getItem(int position) {
    if (!advancedSearch) {
        for(Object section : this.sections.keySet()) {
	      Adapter adapter = sections.get(section);
	      int size = adapter.getCount() + 1;

	      // check if position inside this section
	      if(position == 0) return section;
	      if(position < size) return adapter.getItem(position - 1);

	      // otherwise jump into next section
	      position -= size;
	    }
    } else {
        // the advanced model does not map to items, so null is returned
        int modpos = position / 2;
        headers.getItem(modpos);
    }
    return null;
  }
  
  /**
   * Advanced mode needs one header type plus one value type per condition, matching the modpos + 1
   * types returned by getItemViewType.
   */
  public int getViewTypeCount() {
	 int total  = 1;
	 if (!advancedSearch) {
	    for(Adapter adapter : sections.values())
	      total += adapter.getViewTypeCount();
	 } else { 
		    total = headers.getCount() + 1;
	 }
	 return total;
	}
  
  public PositionAdapter getPositionInAdaptor(int position) {
    PositionAdapter pa = new PositionAdapter();
    pa.position = -1;
    pa.adapter = null;
    // Header rows return early with a null adapter and position -1, which onItemClick treats as a
    // click to ignore.
    int type = getItemViewType(position);
    if(type == TYPE_SECTION_HEADER) {
      return pa;
    }
    int sectionIdx = -1;
    for(Object section : this.sections.keySet()) {
      sectionIdx++;
      FilterConditionOptionListAdapter a = sections.get(section);
      int size = a.getCount() + 1;

      // check if position inside this section
      if(position == 0) return pa;
      if(position < size) {
        pa.section = sectionIdx;
        pa.position  = position - 1;
        pa.adapter = a;
        return pa;
      };
      // otherwise jump into next section
      position -= size;
    }
    return pa;
  }

  /**
   * Option-list types are offset so no two sections share a type: with a first section of one
   * type, its rows are type 1 and the second section's rows start at type 2; -1 means past the
   * end.
   */
  public int getItemViewType(int position) {
    if (!advancedSearch) {
        int type = 1;
        for(Object section : this.sections.keySet()) {
          Adapter adapter = sections.get(section);
          int size = adapter.getCount() + 1;
          if(position == 0) 
              return TYPE_SECTION_HEADER;
          if(position < size) 
              return type + adapter.getItemViewType(position - 1);
          // otherwise jump into next section
          position -= size;
          type += adapter.getViewTypeCount();
        }
        return -1;
    } else {
        // two rows for each condition, title and value
        int modpos = position / 2;
        int rem = position - modpos * 2;
        if (rem == 0)
            // return 0 as title
            return TYPE_SECTION_HEADER;
        else
            // one value type per condition
            return modpos + 1;
    }
  }
  
  public boolean areAllItemsSelectable() { return false; }
  
  /**
   * Header rows are never clickable, in either layout.
   */
  public boolean isEnabled(int position) {
    return (getItemViewType(position) != TYPE_SECTION_HEADER);
  }
  
  public long getItemId(int position) {
    return position;
  }
  
  public View getView(int position, View convertView, ViewGroup parent) {
      if (advancedSearch) {  
          return getViewForAdvancedSearch(position, convertView, parent);
      } else {
          return getViewWithOptionList(position, convertView, parent);
      }
  }
  View getViewWithOptionList (int position, View convertView, ViewGroup parent) {
    int sectionnum = 0;
    for(Object section : this.sections.keySet()) {
      Adapter adapter = sections.get(section);
      int size = adapter.getCount() + 1;
      FilterCondition fc = (FilterCondition)section;
      // check if position inside this section
      if(position == 0) {
        
        // headers and sections are filled in the same order in option-list mode, so sectionnum
        // picks the header of the current condition.
        TextView tv = (TextView)headers.getView(sectionnum, convertView, parent);

        
        // Type 16 conditions show an empty header.
        if(16 == fc.type)
          tv.setText("");        
        else
          tv.setText(fc.name);
        return tv;
      }
      if(position < size) return adapter.getView(position - 1, convertView, parent);
      // otherwise jump into next section
      position -= size;
      sectionnum++;
    }
    return null;    
  }
  View getViewForAdvancedSearch (int position, View convertView, ViewGroup parent) {
      int modpos = position / 2;
      int rem = position - modpos * 2;      
      

      FilterCondition fc = headers.getItem(modpos);
      if(rem == 0) {
        TextView tv;
        if(convertView == null) {
          // Because every condition has its own value type and titles share type 0, a recycled
          // convertView here is always a title view, and for value rows it is always the editor
          // kind built for that condition, so the casts below hold.
          tv = (TextView) headers.getView(modpos, convertView, parent);
        }
        else
          tv= (TextView) convertView;
        if(16 == fc.type) {
          tv.setText("");
        }
        else{
          tv.setText(fc.name);
        }
        return tv;
      }
      // get the condition value bound to this row's editor
      int i = sectionConditionIndexMap.get(modpos);
      final DAOFilterConditionValue dcv = conditionValues[i];
       if(4 == fc.type) {
         final EditText v;
        if(convertView == null) {
          v = new EditText(_context);
          v.setSingleLine();
          v.setInputType(InputType.TYPE_CLASS_TEXT);
          ViewBag vb = new ViewBag();
          v.setTag(vb);
        }
        else
          v = (EditText) convertView;
        v.setText(dcv.Value);
        // The old watcher is removed and replaced so later typing updates only the value of the
        // condition this view now shows.
        final ViewBag vb = (ViewBag)v.getTag();
        if(vb.watcher != null) {
          v.removeTextChangedListener(vb.watcher);
          vb.watcher = null;
        }
        vb.watcher = new TextWatcher() {
      
          public void afterTextChanged(Editable arg0) {
          }
      
          public void beforeTextChanged(CharSequence s, int start, int count,
              int after) {
          }
      
          public void onTextChanged(CharSequence s, int start, int before,
              int count) {
            // Each keystroke writes the raw text, without wildcards; getValues adds them at search
            // time.
            dcv.Value = s!= null ? s.toString() : "";
          }
        };
        v.addTextChangedListener(vb.watcher);
        return v;
       } else if(16 == fc.type) {
         CheckBox cb;
         if(convertView == null) {
           cb = new CheckBox(_context);
         }
         else
           cb = (CheckBox) convertView;
         
         // The check box carries its condition's display index as its tag; no value is bound to it
         // here.
         cb.setTag(modpos);
         return cb;
       } else if(5 == fc.type) {
         Spinner spinner;
         if(convertView == null) {
           spinner = new Spinner(_context);
         }
         else
           spinner = (Spinner) convertView;

         // Reuses the adapter built in the constructor for this condition.
         final ArrayAdapter<FilterConditionOption> spinnerAdapter = sectionsWithSpinners.get(fc);
         spinner.setAdapter(spinnerAdapter);

         // Selects the option whose index equals the stored value; with no value or no match the
         // first option is selected.
         String value = dcv.Value == null ? "" : dcv.Value;
         int selectedSpinnerItem = 0, count=0;
         for (FilterConditionOption fco : fc.options)
         {
             if(value.equals(fco.index))
             {
                 selectedSpinnerItem = count;
                 break;
             }
             ++count;
         }
         spinner.setSelection(selectedSpinnerItem);
         spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
         {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
               Log.i("Spinner", String.format("%d %d",pos,id));
               FilterConditionOption item = (FilterConditionOption)parent.getItemAtPosition(pos);
                // Stores the option's index, not its name, as the condition value.
                dcv.Value = item.index;
            }

            public void onNothingSelected(AdapterView<?> parent)
            {
               // Do nothing.
            }
         });

         return spinner;
       }
       // Conditions of any other type get no value view.
       return null;
  }

  /**
   * Works only in option-list mode; in advanced mode the editors record values themselves.
   */
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (!advancedSearch){
        PositionAdapter pa = getPositionInAdaptor(position);
        FilterConditionOptionListAdapter optionAdapter = pa.adapter;
        if(optionAdapter == null) return;
        // The position is passed relative to the section, since the option adapter only knows its
        // own rows.
        optionAdapter.onItemClick(parent, view, pa.position, id); 
        int i = sectionConditionIndexMap.get(pa.section);
        DAOFilterConditionValue val = conditionValues[i];
        // The option adapter's checked value after the click becomes the condition value at the
        // original condition index.
        val.Value = optionAdapter.getCheckedValue();
        notifyDataSetChanged();
        // send the values back to the delegate
        if (!advancedSearch) {
            if(delegate != null) {
              // Unlike onSearch, the values are sent as stored, without wildcard formatting,
              // together with the clicked list position.
              Vector vals = new Vector();
              for(int j = 0; j < conditionValues.length; j++)
                vals.add(conditionValues[j]);
              this.delegate.filterConditionListSelectedConditionValues(vals,position);
            }
        }
    }
  }
  
  public void clearValues()
  {
      for(DAOFilterConditionValue val : conditionValues)
      {
         // Empty values also make getValues leave them without wildcards.
         val.Value = "";
      }
      notifyDataSetChanged();
  }

  public void onSearch() {
      // send the values back to the delegate
      if ( null != delegate ){
          Vector vVals = getValues();
          // -1 tells the delegate the values come from a search rather than from a row click.
          delegate.filterConditionListSelectedConditionValues(vVals,-1);
      }
  }  
  
  /**
   * Text conditions are turned into patterns: "abc" becomes "%abc%" with oper 9 and "abc%" with
   * oper 10. The pattern is written back into the stored value, so the same objects are returned
   * and later reads of conditionValues see the wildcards.
   */
  public Vector getValues() {
      Vector vVals = new Vector();
	  for(int i = 0; i < conditionValues.length; i++) {
	        FilterCondition condition = conditionInfo[i];
	        if(4 == condition.type) {
	        	String value = conditionValues[i].Value;
	        	if(value != null && value.length() > 0) {
	        		if(9 == condition.oper) {            
	                	value = String.format("%%%s%%", value);
	                } else if(10 == condition.oper) {
	                	value = String.format("%s%%", value);
	                }
	        		conditionValues[i].Value = value;
	        	}
	        }
	        vVals.add(conditionValues[i]);
      }
      return vVals;
  }
}
