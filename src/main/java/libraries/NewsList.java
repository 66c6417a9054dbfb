/*
 * Shows the team's news in rows of R.layout.newslist, with the title, news, createdby and
 * datecreated columns each set into its own TextView by RowList alone.
 */
package libraries;

import android.content.Context;
import android.database.Cursor;

import com.cyvarex.www.timestamper.R;

/** The team's news: title, text, author and date. */
public class NewsList extends RowList {

    public NewsList(Context context, int layout, Cursor c, String[] from, int[] to) {
        super(context, layout, c, from, to, R.layout.newslist,
                new String[] {"title", "news", "createdby", "datecreated"},
                new int[] {R.id.newsTitle, R.id.newsInfo, R.id.newsCreatedBy, R.id.newsDateCreated});
    }
}
