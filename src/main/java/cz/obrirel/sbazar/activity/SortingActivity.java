/*
 * Lets the user choose how lists are sorted: newest, cheapest or most expensive. When the screen
 * opens, the button matching the stored User.sorting carries a check mark icon on its right side.
 * Pressing a button clears all marks, marks that button, saves the choice on the user and closes
 * with RESULT_OK. The up arrow also returns RESULT_OK, without changing anything.
 */
package cz.obrirel.sbazar.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import cz.obrirel.sbazar.Helper;
import cz.obrirel.sbazar.R;
import cz.obrirel.sbazar.model.User;
import cz.obrirel.sbazar.model.User.Sorting;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import static cz.obrirel.sbazar.model.User.Sorting.CHEAPEST;
import static cz.obrirel.sbazar.model.User.Sorting.MOST_EXPENSIVE;
import static cz.obrirel.sbazar.model.User.Sorting.MOST_RECENT;

@ContentView(R.layout.sorting)
public class SortingActivity extends RoboActionBarActivity {

    @InjectView(R.id.newest)
    private Button newest;

    @InjectView(R.id.cheapest)
    private Button cheapest;

    @InjectView(R.id.mostexpensive)
    private Button mostexpensive;

    /**
     * Stored profile. It is read for the current sorting and written by selectSorting.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Helper.manageRotation(this);
        super.onCreate(savedInstanceState);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.back_to_list);

        user = User.getUser();

        newest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
                selectSorting(MOST_RECENT);
                // Here the mark is set after selectSorting, while the other two buttons set it
                // first. finish() only schedules the close, so the mark is shown either way.
                newest.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fajfka, 0);
            }
        });

        cheapest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
                cheapest.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fajfka, 0);
                selectSorting(CHEAPEST);
            }
        });

        mostexpensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSelection();
                mostexpensive.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.fajfka, 0);
                selectSorting(MOST_EXPENSIVE);
            }
        });

        // Exactly one button gets the mark when sorting is one of these three values. Any other
        // value leaves all three buttons plain.
        final User.Sorting sorting = user.sorting;

        // The arguments are left, top, right and bottom, so the icon sits to the right of the
        // label. A value of 0 means no drawable.
        cheapest.setCompoundDrawablesWithIntrinsicBounds(0, 0, sorting == CHEAPEST ? R.drawable.fajfka : 0, 0);
        newest.setCompoundDrawablesWithIntrinsicBounds(0, 0, sorting == MOST_RECENT ? R.drawable.fajfka : 0, 0);
        mostexpensive.setCompoundDrawablesWithIntrinsicBounds(0, 0, sorting == MOST_EXPENSIVE ? R.drawable.fajfka : 0, 0);
    }

    /**
     * Removes the mark from all three buttons so that only the pressed one shows it.
     */
    private void clearSelection() {
        cheapest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mostexpensive.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        newest.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Saves the choice at once and closes. The caller learns of the change only through RESULT_OK.
     */
    private void selectSorting(Sorting s) {
        user.sorting = s;
        user.save();

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up also reports RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_OK);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

}
