/*
 * Shows an event's rankings in rows of R.layout.eventrankings, using RowList's column-to-view
 * binding with nothing added.
 */
package libraries;

import android.content.Context;
import android.database.Cursor;

import com.cyvarex.www.timestamper.R;

/** An event's rankings: rank, team, record and the ranking points of each kind. */
public class RankingList extends RowList {

    public RankingList(Context context, int layout, Cursor c, String[] from, int[] to) {
        // The two arrays pair by index, so rank goes to matchRank and played to matchPlayed; a
        // column added to one array needs its view at the same index in the other.
        super(context, layout, c, from, to, R.layout.eventrankings,
                new String[] {"rank", "teamnumber", "record", "qs", "hp", "bp", "tp", "cp", "dq", "played"},
                new int[] {R.id.matchRank, R.id.matchTeamNumber, R.id.matchRecord, R.id.matchQS, R.id.matchHP,
                        R.id.matchBP, R.id.matchTP, R.id.matchCP, R.id.matchDQ, R.id.matchPlayed});
    }
}
