/*
 * Lists the user's archived reports page by page. initViews loads page 0 into a new
 * PostedReportsAdapter, then setupPaging watches scrolling and, when the last row shows, asks for
 * the next page and appends it. The loading flag and one shared footer view mark a request in
 * flight. pageNumber also serves as a stop marker: once a page comes back null or empty it is set
 * negative, and no further pages are requested.
 */
package com.pridalor.nativ.ui.activities.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.clientsdk.model.ReportArray;
import com.pridalor.nativ.framework.callbacks.ErrorCallback;
import com.pridalor.nativ.framework.callbacks.ResultCallback;
import com.pridalor.nativ.framework.network.UserReportsPaginationTask;
import com.pridalor.nativ.ui.activities.base.BaseActivity;
import com.pridalor.nativ.ui.adapters.PostedReportsAdapter;

public class ArchivedReportsActivity extends BaseActivity
{
    private ListView listView;

    /**
     * Zero-based number of the page last requested; -999 means the end was reached and paging
     * stops.
     */
    private int pageNumber;
    /**
     * True while a page request is pending; onScroll checks it so that only one request runs at a
     * time.
     */
    private boolean loading = false;
    private View footerView;

    private PostedReportsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archived_reports);

        initViews();
    }

    private void initViews() {
        listView = findViewById(R.id.list_view);

        pageNumber = 0;

        // Shows the paging footer while the first page loads.
        setLoading(true);

        listView.setAdapter(null);
        new UserReportsPaginationTask("" + pageNumber, new ResultCallback<ReportArray>() {
            @Override
            public void onResult(ReportArray reports) {
                // An empty or null first page ends paging at once, but the adapter is still built
                // from it.
                if (reports == null || reports.size() == 0) {
                    pageNumber = -999;
                }
                adapter = new PostedReportsAdapter(ArchivedReportsActivity.this, reports, false, false, true);
                // listView.post moves the attach onto the UI thread, and paging is wired only
                // after the adapter is attached, so onScroll never runs against a null adapter.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(adapter);
                        setupPaging();
                        setLoading(false);
                    }
                });
            }
        }, new ErrorCallback() {
            @Override
            public void onError() {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
            }
        }).execute();
    }
    /**
     * Removes the footer before adding it back, so repeated calls never stack two footers; it also
     * stores the flag that onScroll reads.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        listView.removeFooterView(getFooterView());
        if (loading) {
            listView.addFooterView(getFooterView());
        }
    }
    /**
     * Inflates the footer once and then returns that same view, which removeFooterView needs in
     * order to find it.
     */
    private View getFooterView() {
        if (footerView == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = inflater.inflate(R.layout.footer_paging, null);
        }
        return footerView;
    }


    private void setupPaging() {
        final ListView list = findViewById(R.id.list_view);

        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A negative pageNumber means there are no more pages; loading means a request is
                // already pending.
                if (pageNumber < 0 || loading) {
                    return;
                }

                // The footer is removed whenever loading is false, so totalItemCount counts report
                // rows alone here; with 20 rows, position 19 being visible starts the next load.
                if (list.getLastVisiblePosition() == totalItemCount -1) {
                    // load more
                    setLoading(true);
                    pageNumber++;
                    new UserReportsPaginationTask("" + pageNumber, new ResultCallback<ReportArray>() {
                        @Override
                        public void onResult(ReportArray reports) {
                            // An empty page marks the end, yet its result is still passed to
                            // addReports.
                            if (reports == null || reports.size() == 0) {
                                pageNumber = -999;
                            }
                            list.post(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.addReports(reports);
                                    setLoading(false);
                                }
                            });
                        }
                    }, new ErrorCallback() {
                        @Override
                        public void onError() {
                            list.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The failed page is asked for again when the end shows next.
                                    pageNumber--;
                                    setLoading(false);
                                }
                            });
                        }
                    }).execute();
                }
            }
        });
    }

}
