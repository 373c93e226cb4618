/*
 * Lets the user fill in filter conditions for a composite handed over through ADDMainScreen, and
 * returns the entered values to the caller as an activity result. The Clear button empties the
 * fields without leaving the screen.
 */
package renvolia.mobile.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;

import com.tordetec.BEEASHRAE.R;

import java.util.Vector;

public class ADDAdvancedSearchActivity extends Activity implements View.OnClickListener
{

	ListView conditionListView = null;
	final static String BTN_TAG_SEARCH = "SEARCH";
	final static String BTN_TAG_CLEAR = "CLEAR";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The caller passes an ADDMainScreen id as the "composite" extra, and remove takes the
		// composite out under that id.
		int id = getIntent().getExtras().getInt("composite");
		ADDComposite composite = (ADDComposite) ADDMainScreen.remove(id);

		setContentView(ADDConstants.CustomR.layout.advanced_search_view());
		conditionListView = (ListView) this.findViewById(R.id.advSearchConditionList);
		
		// createList fills the list and returns the view to use from here on. onClick later reads
		// its adapter as a FilterConditionListAdapter.
		conditionListView = composite.createList(this, conditionListView);
		conditionListView.setItemsCanFocus(true);
		
		Button btnSearch = (Button)findViewById(R.id.btnAdvSearch);
		btnSearch.setTag(BTN_TAG_SEARCH);
		btnSearch.setOnClickListener(this);
		
		Button btnClearSearch = (Button)findViewById(R.id.btnAdvSearchClear);
		btnClearSearch.setTag(BTN_TAG_CLEAR);
		btnClearSearch.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// The buttons are told apart by the tag strings set in onCreate, not by view id.
		String tag = (String)v.getTag();
		
		if(tag.equals(BTN_TAG_SEARCH)){
			Intent intent = new Intent();
			FilterConditionListAdapter adapter =  (FilterConditionListAdapter)conditionListView.getAdapter();
			Vector returnValues = adapter.getValues();
			// The values go back under "conditionValues" with RESULT_OK, and the activity then
			// finishes so the caller receives them.
			intent.putExtra("conditionValues", returnValues);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else if(tag.equals(BTN_TAG_CLEAR)){
			FilterConditionListAdapter adapter =  (FilterConditionListAdapter)conditionListView.getAdapter();
			adapter.clearValues();
		}
	}

}
