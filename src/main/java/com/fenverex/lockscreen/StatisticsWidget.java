/*
 * Shows a lockscreen widget whose expanded interstitial holds six statistics charts: three bar
 * charts, two pie charts and one line chart, all built from maps returned by the database handle.
 * The collapsed widget only inflates its layout and sets the alpha and color filter of its
 * background. onExpandInterstitial sizes the interstitial band, inflates a fresh chart layout,
 * reads all six maps into fields, attaches the layout and then runs one setup step per chart. Each
 * setup styles its chart, sorts its map's keys, lines the values up in the same order and hands
 * both arrays to a data method that builds entries by index. onCollapseInterstitial hides the
 * summary, clears the band's tint and empties the chart container.
 */
package com.fenverex.lockscreen;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing.EasingOption;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.LimitLine.LimitLabelPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The four theming methods here all work on the background drawable of the master_home_layout
 * view, while the charts exist only while the interstitial is expanded.
 */
public class StatisticsWidget extends LockscreenWidget implements WidgetDecorator {
   
    private ImageView iv;
    /**
     * Bar chart for the map from getValues(), which reads getUnlockEventsCount(); it is styled
     * inline in onExpandInterstitial and filled by setData.
     */
    protected  BarChart mChart;
    /**
     * Pie chart for getPieChartValues(); styled in setUpPieChart and filled in setPieChartData.
     */
    private PieChart mPieChart;
    /**
     * Line chart for getLineChartValues(); styled and filled through setUpLineChart and
     * setLineChartData.
     */
    private LineChart mLineChart;
    /**
     * Bar chart for getStoriesCountValues(); styled in setUpStoriesCountchart and filled in
     * setStoriesData.
     */
    private BarChart mStoriesChart;
    /**
     * Pie chart for getMessagesCountValues(); styled in setUpMessagesCountchart and filled in
     * setMessagesData.
     */
    private PieChart mMessagesChart;
    /**
     * Regular typeface for pie value text. setUpPieChart and setUpMessagesCountchart assign it
     * just before their data methods read it, so it stays null until the first expand.
     */
    private Typeface tf;
    /**
     * Bar chart for getClicksSavedPerDay(); styled in setUpClicksSavedPerday and filled in
     * setClicksSavedData.
     */
    private BarChart mClicksSavedChart;
    String TAG = "StatisticsWidget";
    public ArrayList texts = new ArrayList();
    /**
     * The six map fields are replaced on each expand. Every data method casts their values to
     * String and parses them as floats, so each value must be a numeric String, and the keys must
     * be mutually comparable for the sort.
     */
    private HashMap mBarChartData;
	private HashMap mLineChartData;
	private HashMap mStoryChartData;
	private HashMap mPieChartData;
	private HashMap mMessagesData;
	private HashMap mClicksSavedData;
	private int level  = -1;
    private int scale  = -1;    
    /**
     * Regular typeface for the bar charts' axes and value text. Each bar setup reloads it, and
     * setData, setStoriesData and setClicksSavedData read it.
     */
    private Typeface mTf;

    
    /**
     * Inflates the collapsed layout with no parent, sends touches on it to OnWidgetTouchListener
     * and runs loadWidgetInfo, which reaches setColors through formatWidgetInfo. No chart view
     * exists yet; those come from the interstitial layout inflated on expand.
     */
    public StatisticsWidget(LockScreenService service, LayoutEngine le) {
        super(service, le);
        this.lockScreenService = service;
        widget_view = LayoutInflater.from(activity).inflate(R.layout.widget_statistics, null);
        OnWidgetTouchListener widgetTouchListener = new OnWidgetTouchListener(this);
        widget_view.setOnTouchListener(widgetTouchListener);
        loadWidgetInfo();
    }
 
    
    @Override
    public void changeAppTheme(int i) {
        View mainWidget = widget_view.findViewById(R.id.master_home_layout);
        Drawable mainWidgetBkg = mainWidget.getBackground();
         // Theme 0 leaves the background mostly see-through at alpha 96 of 255, about 38 percent;
         // any other value makes it fully opaque.
         if (i==0){
           mainWidgetBkg.setAlpha(96);
         }
         else{
             mainWidgetBkg.setAlpha(255);
         }
    }

    @Override
    public void changeWidgetBackgroundColor(int c) {
        View mainWidget = widget_view.findViewById(R.id.master_home_layout);
        Drawable mainWidgetBkg = mainWidget.getBackground();
        // SRC_ATOP paints c only where the background drawable already has pixels, so the drawable
        // keeps its shape and its transparent areas while taking the new color.
        mainWidgetBkg.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);        
    }

    @Override
    public boolean disableInterstitial() {// this widget has a interstitial chart so we enable it
       return false;
    }
    
    /**
     * Hands this widget's slot to the placement code to be refilled.
     */
    public void dismissWidget(){
        android.util.Log.e("MessagingWidget", "replace_widget_in_position: " + pos);
        activity.wp.replace_widget_in_position(pos, true); 
    }

    @Override
    public void formatWidgetInfo() {
        // setColors runs before the image view is looked up, so it works on the layout as
        // inflated.
        setColors();
        iv = (ImageView) widget_view.findViewById(R.id.statistics_imageview);
    }
    
    /**
     * Turns a package name into the label the PackageManager reports. A name with no installed
     * package is caught here and yields "(unknown)" rather than an exception.
     */
    public String getApplicationName(String pakkage) {
        final PackageManager pm = activity.getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo( pakkage, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");
        return applicationName;
    }
    /**
     * This getter and the ones below return the database handle's maps as they are; the chart code
     * treats the keys as sortable labels and the values as numeric Strings.
     */
    public HashMap getClicksSavedPerDay()
    {
        return activity.getDatabaseHandle().getClicksSavedCount();
    }

    @Override
    public View getContextMenuOption(int optionNumber) {
        return null;
    }
    
    
    public HashMap getLineChartValues()
    {
        return activity.getDatabaseHandle().getNoficationsCount();
    }

    
    public HashMap getMessagesCountValues()
    {
        return activity.getDatabaseHandle().getMessagesCount();
    }
    
    @Override
    public int getNumberContextMenuOptions() {
        return 1;
    }
    
    public HashMap getPieChartValues()
    {
        return activity.getDatabaseHandle().getAppsNotificationsCount();
    }

    @Override
    public LayoutSize getPreferredSize() {
        return LockscreenWidget.LayoutSize.LAYOUT_MEDIUM;
    }
    
    public HashMap getStoriesCountValues()
    {
        return activity.getDatabaseHandle().getStoriesCount();
    }
    
    /**
     * Feeds the main bar chart, mChart.
     */
    public HashMap getValues()
    {
        return activity.getDatabaseHandle().getUnlockEventsCount();
    }
          
    LockScreenService lockScreenService;
    TinyDB tinydb;
    
    private SpannableString generateCenterSpannanblePieText() {

        SpannableString s = new SpannableString("A");
        s.setSpan(new RelativeSizeSpan(1.7f), 0, 14, 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 14, s.length() - 15, 0);
        s.setSpan(new ForegroundColorSpan(Color.GRAY), 14, s.length() - 15, 0);
        s.setSpan(new RelativeSizeSpan(.8f), 14, s.length() - 15, 0);
        s.setSpan(new StyleSpan(Typeface.ITALIC), s.length() - 14, s.length(),
                0);
        s.setSpan(new ForegroundColorSpan(ColorTemplate.getHoloBlue()),
                s.length() - 14, s.length(), 0);
        return s;
    }

    
    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public void loadWidgetInfo() {
        formatWidgetInfo();
    }
    
    @Override
    public void onCollapseInterstitial(){
        // This undoes what onExpandInterstitial set up: it hides the summary text, clears the
        // color filter added to the interstitial background and takes the charts out.
        ViewGroup interstitial = (ViewGroup)activity.tempView.findViewById(R.id.fl_interstitial_message_widget);
        // onExpandInterstitial makes this summary visible; GONE hides it and also frees its space
        // in the layout.
        TextView tv = (TextView)interstitial.findViewById(R.id.master_interstitial_message_summary);
        tv.setVisibility(View.GONE);
        
        ViewGroup master_interstitial_layout = (ViewGroup)activity.tempView.findViewById(R.id.master_interstitial_layout);
        Drawable master_interstitial_layout_drawable = master_interstitial_layout.getBackground();
        // Passing null removes the SRC_ATOP tint that onExpandInterstitial put on this background;
        // the null check mirrors the one there.
        if (master_interstitial_layout_drawable != null){
            master_interstitial_layout_drawable.setColorFilter(null);
        }        
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        View l = inflater.inflate(R.layout.widget_statistics_interstitial, null);
        l.setVisibility(View.GONE);
        // The fresh copy above is not the one on screen: the charts onExpandInterstitial added
        // are removed from their container.
        ViewGroup stmWidgetContainer = (ViewGroup)activity.tempView.findViewById(R.id.master_interstitial_message_data_expanded);
        stmWidgetContainer.removeAllViews();
    }


    @Override
    public void onContextItemSelected(int position) {
        
    }
    

    @Override
    public void onExpandInterstitial(){
          
        
        // Every view here is looked up in activity.tempView, so expand and collapse must act on
        // the same tempView for the collapse to reverse the expand.
        ViewGroup interstitial = (ViewGroup)activity.tempView.findViewById(R.id.fl_interstitial_message_widget);
        ViewGroup master_interstitial_layout = (ViewGroup)activity.tempView.findViewById(R.id.master_interstitial_layout);
        TextView tv = (TextView)interstitial.findViewById(R.id.master_interstitial_message_summary);
        tv.setVisibility(View.VISIBLE);
        tv.setText(activity.getString(R.string.item_stats));
        ViewGroup.LayoutParams lp= master_interstitial_layout.getLayoutParams();
        DisplayMetrics dm;
        dm = activity.getResources().getDisplayMetrics();
        float dens=dm.density;
        // Dividing pixels by density gives the screen size in dp. For example, 1920 px at density
        // 3.0 is 640 dp, which takes the 20 percent branch below.
        float screenHeight = (dm.heightPixels / dens);
        float screenWidth = (dm.widthPixels / dens);
        int masterHeight = Util.getDisplayHeight(LockScreenService.mContext);
        // Screens under 600 dp tall get a band of 10 percent of masterHeight and others 20
        // percent; with masterHeight 1920 that is 192 or 384.
        if(screenHeight<600){
            lp.height = (int) Math.round(masterHeight * 0.10);
        }else{
            lp.height = (int) Math.round(masterHeight * 0.20);
        }
        
        // The height only takes effect once the params are set back on the view, which also
        // requests a new layout pass.
        master_interstitial_layout.setLayoutParams(lp);
        
        ViewGroup stmWidgetContainer = (ViewGroup)activity.tempView.findViewById(R.id.master_interstitial_message_data_expanded);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View l = inflater.inflate(R.layout.widget_statistics_interstitial, null);
        // The outer band and the inflated chart layout each get a fixed SRC_ATOP tint.
        // onCollapseInterstitial clears the outer one, and the inner one leaves with the removed
        // view.
        Drawable master_interstitial_layout_drawable = master_interstitial_layout.getBackground();
        int color = Color.parseColor("#449def");
        if (master_interstitial_layout_drawable != null){
            master_interstitial_layout_drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        Drawable l_drawable = l.getBackground();
        int color_l = Color.parseColor("#ECF5FD");
        if (l_drawable != null){
            l_drawable.setColorFilter(color_l, PorterDuff.Mode.SRC_ATOP);
        }
        
        // The chart fields are rebound to views of this new inflation on each expand, so no chart
        // settings or data carry over from an earlier expand.
        mChart = (BarChart)l.findViewById(R.id.chart1);
        mPieChart = (PieChart)l.findViewById(R.id.pie_chart_view_activity);
        mLineChart = (LineChart)l.findViewById(R.id.line_chart_view_activity);
        mStoriesChart = (BarChart)l.findViewById(R.id.stories_chart_view_activity);
        mMessagesChart = (PieChart)l.findViewById(R.id.messages_chart_view_activity);
        mClicksSavedChart = (BarChart)l.findViewById(R.id.clicks_chart_view_activity);
        
        // All six maps are read before any setup runs. Each setup method reads its map field
        // directly and would hit a null field on the first expand if this came later.
        mBarChartData = getValues();
		mLineChartData =  getLineChartValues();
		mPieChartData = getPieChartValues();
		mStoryChartData = getStoriesCountValues();
		mMessagesData = getMessagesCountValues();
		mClicksSavedData = getClicksSavedPerDay();
		
        // The inflated layout is attached before the charts are configured. Its chart views come
        // from l, so they exist as soon as inflation returns. Charts of an earlier expand that was
        // not collapsed are taken out first.
        stmWidgetContainer.removeAllViews();
        stmWidgetContainer.addView(l);
        
        
        // The main bar chart is styled here with the same settings that setUpStoriesCountchart and
        // setUpClicksSavedPerday apply to their bar charts.
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart.setPinchZoom(false);
        
        mChart.setDrawGridBackground(false);
        // mTf must be set before setData below, which passes it to the bar data as the value
        // typeface.
        mTf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        // One formatter instance serves both axes, so the left and right labels read alike.
        MyYAxisValueFormatter custom = new MyYAxisValueFormatter();
        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        // Asks for 8 labels without forcing that count, so the chart may place fewer.
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        // Leaves 15 percent headroom above the tallest bar, room for the value drawn above it.
        leftAxis.setSpaceTop(15f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);

        Legend l_legend = mChart.getLegend();
        l_legend.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l_legend.setForm(LegendForm.SQUARE);
        l_legend.setFormSize(9f);
        l_legend.setTextSize(11f);
        l_legend.setXEntrySpace(4f);

        // The keys are copied and sorted in natural order because HashMap iteration order is not
        // defined; without the sort the bars could change order between expands. Keys of mixed
        // types would make the sort throw ClassCastException.
        Object[] keys = mBarChartData.keySet().toArray();
        List keys_nicer = new ArrayList(mBarChartData.keySet());
        Collections.sort((List) keys_nicer);
        keys = keys_nicer.toArray();
        // values[k] belongs to keys[k], and that pairing is how setData matches each bar to its
        // label. For a map {b: "2", a: "5"} the arrays become [a, b] and ["5", "2"].
        ArrayList values = new ArrayList();
        for (int k = 0; k < keys.length; k++) {
            values.add(mBarChartData.get(keys[k]));
        }

        // The other charts are set up after this one; each reads only its own map field and the
        // typeface it loads before calling its data method.
        setData(keys, values);
       	setUpPieChart();
       	setUpLineChart();  
       	setUpStoriesCountchart();
       	setUpMessagesCountchart();
       	setUpClicksSavedPerday();
        
    }

    
    @Override
    public void onLongClick() {
        // On a long press the layout engine is asked to render the hide and dismiss buttons for
        // this widget.
        layoutEngine.renderHideDismissButtons(this);
    }

    
    @Override
    public void setDefaultAppTheme() {
        View mainWidget = widget_view.findViewById(R.id.master_home_layout);
        Drawable mainWidgetBkg = mainWidget.getBackground();
        // Same alpha as theme 0 in changeAppTheme.
        mainWidgetBkg.setAlpha(96);
    }


    @Override
    public void setDefaultBackgroundColor() {
        View mainWidget = widget_view.findViewById(R.id.master_home_layout);
        Drawable mainWidgetBkg = mainWidget.getBackground();
        // Resets the tint with the same SRC_ATOP mode changeWidgetBackgroundColor uses, so the
        // drawable keeps its shape and alpha.
        int color = Color.parseColor("#000000");
        mainWidgetBkg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);        
    }
    
    
    /**
     * Builds the messages pie. Entry i holds the parsed yrange[i] at x-index i, and label i is the
     * app name for package xrange[i]. Both loops run to xrange.length, so yrange needs at least
     * that many items; setUpMessagesCountchart builds both from the same keys.
     */
    public void setMessagesData(Object[] xrange, ArrayList yrange) {

        ArrayList yVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            // The cast requires String values: "4" becomes 4.0f, and a non-numeric string throws
            // NumberFormatException.
            yVals.add(new Entry(Float.valueOf((String) yrange.get(i)), i));
        }
        ArrayList xVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            String label = getApplicationName(String.valueOf(xrange[i]));
            // Labels under 15 characters are kept. Longer ones become their first 14 characters
            // plus "...", so a 20-character name shows as 17 characters.
            if (label.length()<15)
                xVals.add(label);
            else
                xVals.add((String) label.substring(0, 14) + "...");
        }

        // create a dataset and give it a type
        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(2f);
        set1.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors1 = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors1.add(c);

        colors1.add(ColorTemplate.getHoloBlue());

        set1.setColors(colors1);

        PieData data = new PieData(xVals, set1);
        // With setUsePercentValues(true) from setUpMessagesCountchart, slices show shares of the
        // total, so counts 3 and 1 read as 75 % and 25 %.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        // setUpMessagesCountchart loads tf just before calling this method; calling it before any
        // pie setup would pass null.
        data.setValueTypeface(tf);
        mMessagesChart.setData(data);

        // undo all highlights
        mMessagesChart.highlightValues(null);

        mMessagesChart.invalidate();
    }
    
    
    /**
     * Styles the clicks-saved bar chart like the main bar chart, then sorts mClicksSavedData by
     * key and fills it through setClicksSavedData.
     */
    private void setUpClicksSavedPerday() {

        mClicksSavedChart.setDrawBarShadow(false);
        mClicksSavedChart.setDrawValueAboveBar(true);
        mClicksSavedChart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mClicksSavedChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mClicksSavedChart.setPinchZoom(false);

        mClicksSavedChart.setDrawGridBackground(false);

        // Reloads mTf, which setClicksSavedData reads for the value text.
        mTf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mClicksSavedChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        MyYAxisValueFormatter custom = new MyYAxisValueFormatter();
        YAxis leftAxis = mClicksSavedChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);

        YAxis rightAxis = mClicksSavedChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);

        Legend l_legend = mClicksSavedChart.getLegend();
        l_legend.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l_legend.setForm(LegendForm.SQUARE);
        l_legend.setFormSize(9f);
        l_legend.setTextSize(11f);
        l_legend.setXEntrySpace(4f);

        // setting data

        Object[] keys = mClicksSavedData.keySet().toArray();
        // The keys are sorted so the bars keep a stable order; values are then gathered in that
        // same order.
        List keys_nicer = new ArrayList(mClicksSavedData.keySet());
        Collections.sort((List) keys_nicer);
        keys = keys_nicer.toArray();
        ArrayList values = new ArrayList();
        for (int k = 0; k < keys.length; k++) {
            values.add(mClicksSavedData.get(keys[k]));
        }

        setClicksSavedData(keys, values);
    }
    
        
    /**
     * Points are indexed by their position in yrange and labels by their position in xrange.
     * setUpLineChart builds both from the same sorted keys, so point i sits above label i.
     */
    private void setLineChartData(Object[] xrange, ArrayList yrange) {

        ArrayList yVals = new ArrayList();

        for (int i = 0; i < yrange.size(); i++) {
            yVals.add(new Entry(Float.valueOf((String) yrange.get(i)), i));
        }
        ArrayList xVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            // i is always below xrange.length here, so the modulo leaves it unchanged and each
            // label is the key's toString().
            xVals.add((String) xrange[i % xrange.length].toString());
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "");

        // set the line to be drawn like this "- - - - - -"
        set1.enableDashedLine(10f, 5f, 0f);
        // The highlight line uses the same 10-on, 5-off dash pattern as the data line.
        set1.enableDashedHighlightLine(10f, 5f, 0f);
        set1.setColor(Color.BLACK);
        set1.setCircleColor(Color.BLACK);
        set1.setLineWidth(1f);
        set1.setCircleSize(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setFillAlpha(65);
        set1.setFillColor(Color.BLACK);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);

        mLineChart.setData(data);
    }
    
    
    /**
     * Built the same way as setMessagesData, but for mPieChart; labels are app names looked up per
     * package key.
     */
    private void setPieChartData(Object[] xrange, ArrayList yrange) {

        ArrayList yVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            yVals.add(new Entry(Float.valueOf((String) yrange.get(i)), i));
        }
        ArrayList xVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            // There is one PackageManager lookup per slice. Every missing package shows as
            // "(unknown)", so two of them give two slices with the same label.
            String label = getApplicationName(String.valueOf(xrange[i]));
            if (label.length()<15)
                xVals.add(label);
            else
                xVals.add((String) label.substring(0, 14) + "...");
        }

        // create a dataset and give it a type
        PieDataSet set1 = new PieDataSet(yVals, "");
        set1.setSliceSpace(2f);
        set1.setSelectionShift(5f);

        // add a lot of colors

        ArrayList<Integer> colors1 = new ArrayList<Integer>();

        for (int c : ColorTemplate.VORDIPLOM_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.JOYFUL_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors1.add(c);

        for (int c : ColorTemplate.PASTEL_COLORS)
            colors1.add(c);

        colors1.add(ColorTemplate.getHoloBlue());

        set1.setColors(colors1);

        PieData data = new PieData(xVals, set1);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);
        // setUpPieChart sets tf right before this call.
        data.setValueTypeface(tf);
        mPieChart.setData(data);

        // undo all highlights
        mPieChart.highlightValues(null);

        mPieChart.invalidate();
    }
    
    /**
     * Bar i gets the parsed yrange[i] at x-index i, and label i is xrange[i] as text.
     */
    private void setStoriesData(Object[] xrange, ArrayList yrange) {

        ArrayList xVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            xVals.add((String) xrange[i % xrange.length].toString());
        }

        ArrayList yVals1 = new ArrayList();

        for (int i = 0; i < yrange.size(); i++) {
            yVals1.add(new BarEntry(Float.parseFloat((String) yrange.get(i)), i));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        // 35 percent of each bar's slot is left as a gap between bars.
        set1.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(mTf);

        mStoriesChart.setData(data);
    }
	 /**
	  * Turns on touch, drag and pinch zoom, attaches a marker view, pins the left axis to a fixed
	  * range with two limit lines, turns off the right axis and fills the chart from the sorted
	  * mLineChartData.
	  */
	 public void setUpLineChart() {

        mLineChart.setDrawGridBackground(false);
        mLineChart.setDescription("");
        mLineChart.setNoDataTextDescription(activity.getString(R.string.no_data_tv));
        mLineChart.setTouchEnabled(true);
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);
        mLineChart.setPinchZoom(true);
        MyMarkerView mv = new MyMarkerView(activity,
                R.layout.custom_marker_view);
        mLineChart.setMarkerView(mv);
        LimitLine llXAxis = new LimitLine(10f, "Index 10");
        llXAxis.setLineWidth(4f);
        llXAxis.enableDashedLine(10f, 10f, 0f);
        llXAxis.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
        llXAxis.setTextSize(10f);

        XAxis xAxis = mLineChart.getXAxis();

        // This local typeface hides the tf field and is used only by the two limit-line labels.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

        // The limit lines sit at 130 and -30, inside the fixed axis range of -50 to 220 set below,
        // so both stay on screen whatever the data holds.
        LimitLine ll1 = new LimitLine(130f, activity.getString(R.string.high));
        ll1.setLineWidth(4f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLabelPosition.RIGHT_TOP);
        ll1.setTextSize(10f);
        ll1.setTypeface(tf);

        LimitLine ll2 = new LimitLine(-30f, activity.getString(R.string.low));
        ll2.setLineWidth(4f);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLabelPosition.RIGHT_BOTTOM);
        ll2.setTextSize(10f);
        ll2.setTypeface(tf);

        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid
        // overlapping lines
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
        // The range is fixed and does not follow the data, so the axis does not grow for values
        // above 220.
        leftAxis.setAxisMaxValue(220f);
        leftAxis.setAxisMinValue(-50f);
        // Without this the axis would be held to start at zero and the -50 minimum would not
        // apply.
        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawLimitLinesBehindData(true);

        // Only the left axis is drawn, so its labels and limit lines appear once.
        mLineChart.getAxisRight().setEnabled(false);

        Object[] keys = mLineChartData.keySet().toArray();
        List keys_nicer = new ArrayList(mLineChartData.keySet());
        Collections.sort((List) keys_nicer);
        keys = keys_nicer.toArray();
        ArrayList values = new ArrayList();
        for (int k = 0; k < keys.length; k++) {
            values.add(mLineChartData.get(keys[k]));
        }

        // add data
        setLineChartData(keys, values);
        // The line is animated left to right over 2500 ms, after its data is set.
        mLineChart.animateX(2500, EasingOption.EaseInOutQuart);

        // get the legend (only possible after setting data)
        Legend l = mLineChart.getLegend();

        l.setForm(LegendForm.LINE);
    }
	 
	 
	/**
	 * Makes mMessagesChart a rotatable donut showing percentages, with the legend to its right. It
	 * then sorts mMessagesData by key and fills the chart through setMessagesData.
	 */
	public void setUpMessagesCountchart() {

	        mMessagesChart.setUsePercentValues(true);
	        mMessagesChart.setDescription("");
	        mMessagesChart.setExtraOffsets(5, 10, 5, 5);

	        // tf must be set here because setMessagesData, called at the end, uses it for value
	        // text; the center text uses a separate light typeface.
	        tf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
	        mMessagesChart.setCenterTextTypeface(Typeface.createFromAsset(
	        		activity.getAssets(), "OpenSans-Light.ttf"));

	        mMessagesChart.setDrawHoleEnabled(true);
	        mMessagesChart.setHoleColorTransparent(true);

	        mMessagesChart.setTransparentCircleColor(Color.WHITE);
	        mMessagesChart.setTransparentCircleAlpha(110);

	        // The hole spans 58 percent of the radius and the translucent ring reaches 61 percent,
	        // leaving a 3-point white band at alpha 110 of 255 around the hole.
	        mMessagesChart.setHoleRadius(58f);
	        mMessagesChart.setTransparentCircleRadius(61f);

	        mMessagesChart.setDrawCenterText(true);

	        mMessagesChart.setRotationAngle(0);
	        // enable rotation of the chart by touch
	        mMessagesChart.setRotationEnabled(true);
	        mMessagesChart.setHighlightPerTapEnabled(true);

	        // No names are drawn on the slices, so the legend to the right is where the app names
	        // appear.
	        mMessagesChart.setDrawSliceText(false);
	        mMessagesChart.animateY(1400, EasingOption.EaseInOutQuad);
	        
	        Legend l = mMessagesChart.getLegend();
	        l.setPosition(LegendPosition.RIGHT_OF_CHART);
	        l.setXEntrySpace(7f);
	        l.setYEntrySpace(0f);
	        l.setYOffset(0f);
	        
	        // Sorting keeps the slice order stable across expands, as it does for the other
	        // charts.
	        Object[] keys = mMessagesData.keySet().toArray();
	        List keys_nicer = new ArrayList(mMessagesData.keySet());
	        Collections.sort((List) keys_nicer);
	        keys = keys_nicer.toArray();
	        ArrayList values = new ArrayList();
	        for (int k = 0; k < keys.length; k++) {
	            values.add(mMessagesData.get(keys[k]));
	        }

	        // add data
	        setMessagesData(keys, values);
	       
	    }
	/**
	 * Same donut settings as setUpMessagesCountchart, applied to mPieChart and fed from
	 * mPieChartData.
	 */
	public void setUpPieChart() {

        mPieChart.setUsePercentValues(true);
        mPieChart.setDescription("");
        mPieChart.setExtraOffsets(5, 10, 5, 5);

        // tf must be set before setPieChartData, called at the end, reads it.
        tf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
        mPieChart.setCenterTextTypeface(Typeface.createFromAsset(
        		activity.getAssets(), "OpenSans-Light.ttf"));

        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColorTransparent(true);

        mPieChart.setTransparentCircleColor(Color.WHITE);
        mPieChart.setTransparentCircleAlpha(110);

        mPieChart.setHoleRadius(58f);
        mPieChart.setTransparentCircleRadius(61f);

        mPieChart.setDrawCenterText(true);

        mPieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mPieChart.setRotationEnabled(true);
        mPieChart.setHighlightPerTapEnabled(true);

        mPieChart.setDrawSliceText(false);
        mPieChart.animateY(1400, EasingOption.EaseInOutQuad);
        
        Legend l = mPieChart.getLegend();
        l.setPosition(LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
        
        Object[] keys = mPieChartData.keySet().toArray();
        List keys_nicer = new ArrayList(mPieChartData.keySet());
        Collections.sort((List) keys_nicer);
        keys = keys_nicer.toArray();
        ArrayList values = new ArrayList();
        for (int k = 0; k < keys.length; k++) {
            values.add(mPieChartData.get(keys[k]));
        }

        // add data
        setPieChartData(keys, values);
       
    }

	/**
	 * Styles the stories bar chart like the main bar chart, then sorts mStoryChartData by key and
	 * fills it through setStoriesData.
	 */
	public void setUpStoriesCountchart() {

        mStoriesChart.setDrawBarShadow(false);
        mStoriesChart.setDrawValueAboveBar(true);
        mStoriesChart.setDescription("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mStoriesChart.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mStoriesChart.setPinchZoom(false);

        mStoriesChart.setDrawGridBackground(false);

        // Reloads mTf before setStoriesData reads it for the value text.
        mTf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mStoriesChart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(2);

        MyYAxisValueFormatter custom = new MyYAxisValueFormatter();
        YAxis leftAxis = mStoriesChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8, false);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);

        YAxis rightAxis = mStoriesChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8, false);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);

        Legend l = mStoriesChart.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);

        // setting data

        Object[] keys = mStoryChartData.keySet().toArray();
        List keys_nicer = new ArrayList(mStoryChartData.keySet());
        Collections.sort((List) keys_nicer);
        keys = keys_nicer.toArray();
        ArrayList values = new ArrayList();
        for (int k = 0; k < keys.length; k++) {
            values.add(mStoryChartData.get(keys[k]));
        }

        setStoriesData(keys, values);
    }
    
    
    
    
    /**
     * Same construction as setStoriesData, writing into mClicksSavedChart.
     */
    private void setClicksSavedData(Object[] xrange, ArrayList yrange) {

        ArrayList xVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            // As in the other data methods, i stays below xrange.length, so the modulo returns i
            // itself.
            xVals.add((String) xrange[i % xrange.length].toString());
        }

        ArrayList yVals1 = new ArrayList();

        for (int i = 0; i < yrange.size(); i++) {
            yVals1.add(new BarEntry(Float.parseFloat((String) yrange.get(i)), i));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        set1.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(mTf);

        mClicksSavedChart.setData(data);
    }


   /**
    * Fills the main bar chart from the arrays onExpandInterstitial built, using the same steps as
    * setStoriesData.
    */
   private void setData(Object[] xrange, ArrayList yrange) {

        ArrayList xVals = new ArrayList();

        for (int i = 0; i < xrange.length; i++) {
            xVals.add((String) xrange[i % xrange.length].toString());
        }

        ArrayList yVals1 = new ArrayList();

        for (int i = 0; i < yrange.size(); i++) {
            // Each value must be a numeric String: "12" gives a bar of height 12 at x-index i,
            // under label xrange[i].
            yVals1.add(new BarEntry(Float.parseFloat((String) yrange.get(i)), i));
        }

        BarDataSet set1;
        set1 = new BarDataSet(yVals1, "");
        set1.setBarSpacePercent(35f);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(set1);

        BarData data = new BarData(xVals, dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(mTf);

        mChart.setData(data);
    }


}
