/*
 * Lists the stored battery snapshots and lets a long press delete one record or all of them.
 * onCreate binds the adapter to the records list and fills it through reload. The context menu
 * saves the pressed position, and each menu item id is also the id of its confirmation dialog.
 * onDialogResult therefore knows which delete to run, and it reloads after a delete that succeeds.
 */
package ev.watchdog.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.vehicle.BatteryLogDao;
import app.vehicle.VehicleStatus;

import ev.watchdog.R;
import ev.watchdog.widget.DialogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery history: the stored battery snapshots, highest odometer first. A long press offers
 * to delete the record or all of them (DialogFactory ids 6 and 7).
 */
public class BatteryListActivity extends AppCompatActivity implements DialogFactory.DialogResultListener {

    /**
     * The adapter holds this same list, so reload refills it in place rather than replacing it.
     */
    private final List<VehicleStatus> records = new ArrayList<>();
    private BatteryLogDao dao;
    private BatteryListAdapter adapter;
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_list);
        dao = BatteryLogDao.getInstance(getApplicationContext());
        adapter = new BatteryListAdapter(this, records);
        ListView list = findViewById(R.id.lvwBatteryList);
        list.setAdapter(adapter);
        registerForContextMenu(list);
        reload();
    }

    private void reload() {
        records.clear();
        records.addAll(dao.readRecords(null, null, null, null, null, null));
        // The list was changed in place, so the adapter only needs to be told to redraw.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Saved here because onDialogResult runs later, after the dialog closes, and needs the
        // pressed row.
        selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // The item ids are the ids of their confirmation dialogs.
        menu.add(0, 6, 0, R.string.dialog_confirm_delete_battery_title);
        menu.add(0, 7, 0, R.string.dialog_confirm_delete_all_battery_title);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        showDialog(item.getItemId());
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return DialogFactory.createDialog(id, "", this, this);
    }

    @Override
    public void onDialogResult(int id, boolean confirmed, String userInput) {
        // Removing the dialog makes the next showDialog build it again through onCreateDialog
        // instead of reusing the old one.
        removeDialog(id);
        // Dialog 6 deletes the pressed record by its id, and dialog 7 passes no selection. The
        // list reloads only when the user confirmed and the delete returned true.
        if (confirmed && (id == 6 ? dao.deleteRecords("ID=?", String.valueOf(records.get(selectedPosition).getId()))
                : dao.deleteRecords(null))) {
            reload();
        }
    }
}
