/*
 * Builds the home screen's hymn list and radio entry. On view creation it reads every row of table
 * hc through HymnalDao. When dbExists reports no database, it first installs the bundled copy.
 * Each hymn becomes one row: its cap, two tabs, then its title. Tapping a row starts
 * LetterHymnalVison with the title, the number parsed from cap, and type 0. Tapping the radio
 * entry shows the player bar and asks the host activity to start the radio.
 */
package app.prinotro.harpchristcorinho.vision.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prinotro.harpchristcorinho.R;
import app.prinotro.harpchristcorinho.data.dao.HymnalDao;
import app.prinotro.harpchristcorinho.data.model.Book;
import app.prinotro.harpchristcorinho.data.model.Radio;
import app.prinotro.harpchristcorinho.vision.view.LetterHymnalVison;
import app.prinotro.harpchristcorinho.vision.view.PresentationHymnalVision;

import java.util.ArrayList;
import java.util.List;

/**
 * The home: the radio entry and the hymns of table hc. Installs the bundled database first when
 * none is in place.
 */
public class PresentationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_presentation, container, false);

        TextView radioEntry = view.findViewById(R.id.txtRadioEntry);
        radioEntry.setText(Radio.radio);
        radioEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reaches the player bar and the host activity through static fields of
                // PresentationHymnalVision, so this click only works while that activity has set
                // them.
                PresentationHymnalVision.linearLayout.setVisibility(View.VISIBLE);
                PresentationHymnalVision.activity.selectRadioPlayer();
            }
        });

        // Kept final so the click listener can index this same list; rows was built from it in the
        // same order, so list position 1 maps to hymns.get(1).
        final List<Book> hymns = listHymns();
        List<String> rows = new ArrayList<>();
        for (Book b : hymns) {
            rows.add(b.getCap() + "\t\t" + b.getBook());
        }
        ListView list = view.findViewById(R.id.listHymn);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Book b = hymns.get(position);
                Intent intent = new Intent(getActivity(), LetterHymnalVison.class);
                intent.putExtra("hymn", b.getBook());
                // parseInt throws NumberFormatException when cap is not a plain integer; a cap of
                // "5" is sent as the int 5.
                intent.putExtra("numnerhymn", Integer.parseInt(b.getCap()));
                intent.putExtra("typehymn", 0);
                startActivity(intent);
            }
        });
        return view;
    }

    private List<Book> listHymns() {
        // Each call makes a new DAO and closes it before returning, so no connection stays open
        // once the list is built.
        HymnalDao dao = new HymnalDao(getActivity());
        if (!dao.dbExists()) {
            // Opening once lets the helper create its databases folder for the copy.
            dao.getWritableDatabase();
            dao.close();
            dao.copyDataBase(getActivity());
        }
        try {
            dao.openDB();
            List<Book> hymns = dao.listAllHymn();
            // listAllHymn returns null for an empty table, as the DAO tests show; mapping it to an
            // empty list lets the loop and adapter show zero rows instead of throwing.
            return hymns == null ? new ArrayList<Book>() : hymns;
        } finally {
            // Runs even when openDB or the query throws, so the helper is always closed.
            dao.close();
        }
    }
}
