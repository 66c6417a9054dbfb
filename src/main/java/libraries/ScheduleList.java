/*
 * Shows an event's match schedule in rows of R.layout.matchschedule, using RowList's
 * column-to-view binding with nothing added.
 */
package libraries;

import android.content.Context;
import android.database.Cursor;

import com.cyvarex.www.timestamper.R;

/** An event's matches: number, time, the blue and red alliances and their scores. */
public class ScheduleList extends RowList {

    public ScheduleList(Context context, int layout, Cursor c, String[] from, int[] to) {
        // Columns and views pair by index: matchtime goes into matchInfo, the three blue teams and
        // blue score fill slots 2 to 5, and the red ones fill slots 6 to 9.
        super(context, layout, c, from, to, R.layout.matchschedule,
                new String[] {"matchnumber", "matchtime", "bteam1", "bteam2", "bteam3", "bteamscore",
                        "rteam1", "rteam2", "rteam3", "rteamscore"},
                new int[] {R.id.matchMatchNumber, R.id.matchInfo, R.id.matchBlueTeam1, R.id.matchBlueTeam2,
                        R.id.matchBlueTeam3, R.id.matchBlueTeamScore, R.id.matchRedTeam1, R.id.matchRedTeam2,
                        R.id.matchRedTeam3, R.id.matchRedTeamScore});
    }
}
