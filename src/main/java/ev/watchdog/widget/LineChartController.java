package ev.watchdog.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;

import app.util.Accumulator;
import app.util.NumberUtils;

import c.a.a.a.d.i;
import c.a.a.a.d.j;

import com.github.mikephil.charting.data.Entry;

import ev.watchdog.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/*
  =====================================================================
  This class creates and controls line charts.                                              
  =====================================================================
 */
public class LineChartController
{

    /**
     * Keyed by the caller's series name; addSeries with an existing key replaces that series and
     * discards its data.
     */
    private HashMap<String, ChartSeries> seriesByKey = new HashMap<String, ChartSeries>();
    /**
     * Set only by selectSeries for a known key, and read by the selection listener when the user
     * touches the chart.
     */
    String selectedKey = "";

    private Context context;
    private View chartView;

    public LineChartController(View chartView)
    {
        this.chartView = chartView;
        context = chartView.getContext();
    }

    public void addSeries(String key, String yUnit, String xUnit, boolean showAverage)
    {
        seriesByKey.put(key, new ChartSeries(yUnit,xUnit, showAverage));
    }

    public void resetAll()
    {
        for (Map.Entry<String, ChartSeries> s : seriesByKey.entrySet())
        {
            // Each series is reset in place; the map is unchanged, so all keys stay registered.
            resetSeries(s.getKey());
        }
    }

    public void resetSeries(String key)
    {
        // An unknown key makes get return null, and this line then throws.
        seriesByKey.get(key).reset();
    }

    public void setupMarkers(String key)
    {
        // Unlike configureChart, this casts without an instanceof check, so chartView must be a
        // CustomLineChart. Fresh marker objects are built on each call, so the units follow the
        // given series.
        CustomLineChart chart = (CustomLineChart) chartView;
        DetailsMarkerView markerView;
        markerView = new DetailsMarkerView(context);
        markerView.setChartView(chart);
        markerView.setXUnit(seriesByKey.get(key).getXUnit());
        markerView.setYUnit(seriesByKey.get(key).getYUnit());
        chart.setDetailsMarkerView(markerView);
        chart.setPositionMarker(new PointerMarker(context));
        chart.setRoundMarker(new PointMarker(context));
    }

    public void configureChart()
    {
        // Other view types are left untouched.
        if (chartView instanceof CustomLineChart)
        {
            CustomLineChart chart = (CustomLineChart) chartView;
            // enable touch gestures
            chart.setTouchEnabled(true);
            // if disabled, scaling can be done on x- and y-axis separately
            chart.setPinchZoom(true);
            // x-axis layout
            i xlAxis = chart.getXAxis();

            xlAxis.l(10f, 10f, 0f);
            xlAxis.I(10f);
            xlAxis.J(0f);
            xlAxis.R(i.a_2.BOTTOM);
            xlAxis.L(true);
            xlAxis.H(context.getResources().getColor(R.color.White));
            xlAxis.h(context.getResources().getColor(R.color.White));

            // y-axis layout
            j leftAxis = chart.getAxisLeft();
            leftAxis.G();
            leftAxis.I(50f);
            leftAxis.J(0f);
            leftAxis.H(context.getResources().getColor(R.color.White));
            leftAxis.h(context.getResources().getColor(R.color.White));
            leftAxis.e0(context.getResources().getColor(R.color.White));
            leftAxis.K(false);
            leftAxis.d0(false);
            leftAxis.L(true);

            // other styling
            chart.getDescription().g(false);
            chart.getLegend().h(context.getResources().getColor(R.color.White));

            // disable right y-axis
            chart.getAxisRight().g(false);

            chart.setNoDataText("...");

        }
    }

    /**
     * An unknown key is not stored, no listener is set and nothing is drawn, so the previous
     * listener keeps marking the series still shown. Each call with a known key replaces it.
     */
    public void selectSeries(String key)
    {
        if (seriesByKey.containsKey(key))
        {
            selectedKey = key;
            // add a listener to show the marker when the user interacts with the graph only
            ((CustomLineChart) chartView).setOnChartValueSelectedListener(new c.a.a.a.h.d_2()
            {

                @Override
                public void a(Entry e, c.a.a.a.f.c_2 h)
                {
                    // The markers are rebuilt from selectedKey as read at touch time, so they
                    // follow whichever series was selected last rather than the key in force when
                    // this listener was made.
                    if (((CustomLineChart) chartView).V())
                    {
                        setupMarkers(selectedKey);
                        ((CustomLineChart) chartView).n(h);
                    }
                }

                @Override
                public void b()
                {
                }
            });

            drawSeries(key);

            setupMarkers(key);

        }
    }

    public boolean addEntryAt(String key, int setNum, Entry ce)
    {
        // Returns false when that set already has an entry at the same x; an unknown key throws.
        return seriesByKey.get(key).addToSet(setNum, ce);
    }

    public boolean addEntry(String key, Entry ce)
    {
        return seriesByKey.get(key).addEntry(ce);
    }

    public void drawSeries(String key)
    {
        if (chartView instanceof CustomLineChart)
        {
            CustomLineChart chart = (CustomLineChart) chartView;
            ChartSeries chartSeries = seriesByKey.get(key);
            // view port
            float minY = chartSeries.getMinY();
            float maxY = chartSeries.getMaxY();
            float maxX = chartSeries.getMaxX();
            Accumulator stats = chartSeries.getStatistics();

            chart.getLegend().g(false);

            // With maxX = 20 the value passed is 30; with maxX = 4 the product 6 is below the
            // floor, so 10 is used.
            chart.getXAxis().I(Math.max(10f, maxX * 1.5f));
            j leftAxis = chart.getAxisLeft();
            leftAxis.G();
            // Padding scales away from zero at both ends: minY = -8 gives -12, minY = 8 gives 4,
            // maxY = 40 gives 60 and maxY = -10 gives -5. Because ChartSeries bounds start at 0,
            // all-positive data leaves minY at 0 and all-negative data leaves maxY at 0.
            leftAxis.J(minY == 0f ? 0f : (minY < 0f ? (minY * 1.5f) : (minY * .5f)));
            leftAxis.I(maxY == 0f ? 0f : (maxY < 0f ? (maxY * .5f) : (maxY * 1.5f)));

            ArrayList<c.a.a.a.g.b.e_2> dataSets = new ArrayList<c.a.a.a.g.b.e_2>();

            // Sets are visited by SparseArray index, not by set number: sets 0 and 5 become
            // indexes 0 and 1, in ascending key order, and getEntries reads by the same index.
            for (int setNum = 0; setNum < chartSeries.getSetCount(); setNum++)
            {
                // create a dataset and give it a type
                com.github.mikephil.charting.data.i set1 = new com.github.mikephil.charting.data.i(chartSeries.getEntries(setNum), "");

                set1.M0(com.github.mikephil.charting.data.i.a_2.HORIZONTAL_BEZIER);
                set1.D0(true);
                set1.E0(context.getResources().getColor(R.color.Green));
                set1.A0(true);
                set1.F0(1.95f);
                set1.J0(0.2f);
                set1.I0(5f);
                set1.K0(false);
                set1.L0(false);
                set1.p0(context.getResources().getColor(R.color.LightGreen));
                set1.z0(context.getResources().getColor(R.color.LightGreen));
                set1.r0(false);
                set1.q0(false);
                set1.s0(9f);
                dataSets.add(set1); // add the datasets
            }
            // average line
            if (chartSeries.isShowAverage() && chartSeries.getStatistics() != null && chartSeries.getStatistics().getCount() > 0)
            {
                chart.getAxisLeft().G();
                // The label shows the average passed through roundTo with 1, while the line is
                // placed at the unrounded average.
                c.a.a.a.d.g ll1 = new c.a.a.a.d.g(stats.getAverage(), "average = " + NumberUtils.roundTo(stats.getAverage(), 1L));
                ll1.t(2f);
                ll1.j(10f, 10f, 0f);
                ll1.r(c.a.a.a.d.g.a_2.RIGHT_TOP);
                ll1.i(10f);
                ll1.h(context.getResources().getColor(R.color.White));
                ll1.s(context.getResources().getColor(R.color.LightGrey));
                chart.getAxisLeft().j(ll1);
            }
            // create a data object with the datasets
            com.github.mikephil.charting.data.h data = new com.github.mikephil.charting.data.h(dataSets);
            chart.g();
            chart.setData(data);
            // refresh
            chart.invalidate();
            chart.u();
        }
    }

    /**
     * This class encapsulates a data series drawn on the graph.
     * It provides methods for getting attribute values and for adding data points.
     */
    private class ChartSeries
    {

        /**
         * Maps a set number to that set's entries keyed by x. The TreeMap keeps each set sorted
         * and allows one entry per x within a set.
         */
        private SparseArray<TreeMap<Float, Entry>> entrySets;

        private HashMap<Float, Entry> entryIndex = new HashMap<Float, Entry>();

        private float minX;

        private float minY;

        private String yUnit = "";
        private String xUnit = "";

        /**
         * The bounds start at 0 and only widen, so the range they describe always includes 0.
         */
        private float maxX = 0f;

        private float maxY = 0f;

        private boolean showAverage = false;

        /**
         * reset replaces this object rather than clearing it, so a reference taken earlier keeps
         * the old totals.
         */
        private Accumulator statistics;

        public ChartSeries(String yUnit, String xUnit, boolean showAverage)
        {
            entrySets = new SparseArray<TreeMap<Float, Entry>>();
            // entrySets must exist before this call, because reset clears it.
            reset();
            this.yUnit = yUnit;
            this.xUnit = xUnit;
            this.showAverage = showAverage;
        }

        boolean addToSet(int setNum, Entry ce)
        {
            // TreeMap compares keys with Float.compareTo, so 0.0 and -0.0 count as different x
            // values.
            Float key = new Float(ce.f());

            if (entrySets.get(setNum) == null) {
                entrySets.put(setNum, new TreeMap<Float, Entry>());
            }

            // A duplicate x in the same set returns false and leaves the bounds and statistics
            // unchanged; the same x in a different set is accepted.
            if (!entrySets.get(setNum).containsKey(key)) {
                entrySets.get(setNum).put(key, ce);
                minX = Math.min(minX, ce.f());
                maxX = Math.max(maxX, ce.f());

                minY = Math.min(minY, ce.c());
                maxY = Math.max(maxY, ce.c());

                // Accepted points from all sets feed one shared Accumulator.
                statistics.add(ce.c());
                return true;
            }

            return false;
        }

        boolean addEntry(Entry ce)
        {
            return addToSet(0, ce);
        }

        public void reset()
        {
            statistics = new Accumulator();

            minX = 0f;
            maxX = 0f;
            minY = 0f;
            maxY = 0f;

            // Removing every set drops getSetCount to 0, so drawSeries then builds no datasets.
            entrySets.clear();
        }

        public Accumulator getStatistics() {
            return statistics;
        }

        public boolean isShowAverage()
        {
            return showAverage;
        }

        public int getSetCount()
        {
            return entrySets.size();
        }

        public ArrayList<Entry> getEntries(int setNum)
        {
            // setNum here is a SparseArray index, not a set key; the values are copied into a new
            // list.
            return new ArrayList<Entry>(entrySets.valueAt(setNum).values());
        }

        public float getMaxX()
        {
            return maxX;
        }

        public String getXUnit()
        {
            return xUnit;
        }

        public float getMaxY()
        {
            return maxY;
        }

        public float getMinY()
        {
            return minY;
        }

        public String getYUnit()
        {
            return yUnit;
        }
    }


}
