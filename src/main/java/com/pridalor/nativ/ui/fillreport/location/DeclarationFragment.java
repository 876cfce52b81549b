/*
 * Shows the declaration step of a report form. It builds a read-only summary from the report draft
 * and the signed-in user, then asks the user to type an ID number. That number must pass a
 * check-digit test and match the user's stored ID. onCreateView inflates the layout named by
 * getLayoutId and binds the ID field and its error label. updateUi refills the summary from the
 * draft, which setReport in the base class must set before then. validate checks the typed number
 * and, on success with moveToNext, moves the host activity on; saveToReport writes nothing to the
 * draft.
 */
package com.pridalor.nativ.ui.fillreport.location;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nativ.R;
import com.pridalor.nativ.common.logging.AppLogger;
import com.pridalor.nativ.framework.session.AppSettings;
import com.pridalor.nativ.ui.activities.reports.FillReportActivityNew;
import com.pridalor.nativ.ui.fontable_views.FontableEditText;
import com.pridalor.nativ.ui.fragment.base.BaseReportFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeclarationFragment extends BaseReportFragment {


    /**
     * Read by validate, so validate only works after onCreateView has bound this field.
     */
    private FontableEditText idnEditText;
    private TextView idnError;

    public DeclarationFragment() {
        super();
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        idnEditText = view.findViewById(R.id.id_edit_text);
        // Alter text size if large font setting selected
        if (AppSettings.getInstance().isLargeFontScale()) {
            // An 18sp size replaces the layout's own size only when the app's large font setting
            // is on.
            idnEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        }
        idnError = view.findViewById(R.id.idn_error);
    }

    private void populateForm() {

        if (getView() == null) {
            return;
        }

        String reportId=report.getReportId();
        Log.d("wow", "reportId: "+reportId);

        Date date ;

        // The draft key is parsed as a timestamp with milliseconds and a numeric zone offset. If
        // the key does not parse, the error is logged and date stays null.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            date = df.parse(report.getDraftKey());
        }catch(ParseException e){
            date = null;

            if(e!= null) {
                AppLogger.errorSafe("FillReportDeclarationFragment", e.getMessage());
                e.printStackTrace();
            }
        }


        SimpleDateFormat dayFormat= new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat timeFormat= new SimpleDateFormat("HH:mm");
        String eventDate = "";
        String currentDate = "";
        String eventTime = "";

        // Today's date is also set only inside this branch. So an unparsed draft key leaves all
        // three strings empty, and the event label shows just a single space.
        if(date!=null) {

            eventDate = dayFormat.format(date);
            eventTime = timeFormat.format(date);
            currentDate = dayFormat.format(new Date());
            Log.d("wow", "date2: "+eventDate);

        }

        String name ="";

        // With no signed-in user, name, id and phone all stay empty strings.
        if(AppSettings.getInstance().getUser()!=null)
            name = AppSettings.getInstance().getUser().getName();

        String id="";
        if(AppSettings.getInstance().getUser()!=null)
            id = AppSettings.getInstance().getUser().getId().toString();

        String city=report.getCity();
        String plateNumber = report.getCarNum();
        String street=report.getRoadOrStreet();
        String description=report.getDescription();
        // The boolean is shown below as a Hebrew yes or no label.
        Boolean familiar=report.isFamiliarWithDriver();


        //set data from user and report
        ((TextView) getView().findViewById(R.id.decelerationReportId)).setText(""+reportId);
        ((TextView) getView().findViewById(R.id.decelerationDate)).setText(currentDate);
        ((TextView) getView().findViewById(R.id.decelerationEventDate)).setText(eventTime+" "+eventDate);
        ((TextView) getView().findViewById(R.id.decelerationName)).setText(name);
        ((TextView) getView().findViewById(R.id.decelerationUserId)).setText(id);
        ((TextView) getView().findViewById(R.id.decelerationCity)).setText(city);
        ((TextView) getView().findViewById(R.id.decelerationStreet)).setText(street);
        ((TextView) getView().findViewById(R.id.decelerationPlateNum)).setText(plateNumber);
        ((TextView) getView().findViewById(R.id.decelerationDescription)).setText(description);
        ((TextView) getView().findViewById(R.id.decelerationKnowDriver)).setText((familiar)?"כן":"לא");

        String phone="";
        if(AppSettings.getInstance().getUser()!=null)
            phone = AppSettings.getInstance().getUser().getPhone();


        ((TextView) getView().findViewById(R.id.decelerationLine1)).setText("אני, "+name+", " +" מילאתי את פרטי טופס זה בתאריך "+currentDate+" לאחר שצפיתי בסרטון האירוע.");
        ((TextView) getView().findViewById(R.id.decelerationLine2)).setText("אני מצהיר בזאת כי כל הפרטים שמילאתי בטופס זה שמתייחס לסרטון שתיעד אירוע שאירע בתאריך "+eventDate

                +" נכונים למיטב הבנתי וידיעתי.");
    }

    /**
     * Checks run in order: first the check digit, then equality with the signed-in user's stored
     * ID, and the second check is skipped when no user is set. Either failure marks the field with
     * a red stroke and hides the keyboard when the host is FillReportActivityNew. It then shows a
     * specific error text, scrolls to the bottom so the error is visible, and returns false.
     * Success restores the normal background and hides the error.
     */
    @Override
    public boolean validate(boolean moveToNext) {
        if(!isValidIdn(idnEditText.getText().toString())){
            idnEditText.setBackgroundResource(R.drawable.white_50_alpha_rect_red_stroke);

            if(getActivity() instanceof FillReportActivityNew) {
                ((FillReportActivityNew) getActivity()).hideKeyboard();
            }
            idnError.setVisibility(View.VISIBLE);
            idnError.setText("תעודת הזהות שהזנת לא תקינה");

            ((ScrollView) getView().findViewById(R.id.decelerationScrollView)).fullScroll(ScrollView.FOCUS_DOWN);
            return false;
        }else if(AppSettings.getInstance().getUser()!=null && !idnEditText.getText().toString().equals(AppSettings.getInstance().getUser().getIdn()) ){

            idnEditText.setBackgroundResource(R.drawable.white_50_alpha_rect_red_stroke);

            if(getActivity() instanceof FillReportActivityNew) {
                ((FillReportActivityNew) getActivity()).hideKeyboard();
            }
            idnError.setVisibility(View.VISIBLE);
            idnError.setText("תעודת הזהות שהזנת שגויה");

            ((ScrollView) getView().findViewById(R.id.decelerationScrollView)).fullScroll(ScrollView.FOCUS_DOWN);
            return false;
        }else{
            idnEditText.setBackgroundColor(getView().getResources().getColor(R.color.white_50_alpha));
            idnError.setVisibility(View.GONE);

            Log.d("DEVVVV", "FillReportDeclarationFragment call");

            // On success with moveToNext, this calls the host's nextPage.
            if(moveToNext) {
                if(getActivity() instanceof FillReportActivityNew) {
                    ((FillReportActivityNew) getActivity()).nextPage();
                }
            }

            return true;
        }
    }

    /**
     * Inputs longer than nine characters fail. Shorter ones are padded with a leading zero on each
     * recursive call until they reach nine. Digits at odd indexes are doubled, two-digit products
     * are reduced to their digit sum, and the total must be a multiple of ten. Example: "18" pads
     * to "000000018"; index 7 gives 1×2=2, index 8 gives 8, the sum is 10, so it is valid. A
     * non-digit character makes Integer.valueOf throw NumberFormatException.
     */
    public boolean isValidIdn(String idn) {
        if(idn.length()>9) {
            return false;
        }else if(idn.length()<9) {
            // Pad with 0 on the left up to 9 digits
            return isValidIdn("0" + idn);
        }
        int counter = 0;
        int incNum;
        for (int i=0; i<idn.length();i++){
            incNum=Integer.valueOf(""+idn.charAt(i)) * ((i%2)!=0 ? 2 : 1);
            if(incNum>9)
                incNum=incNum/10 + incNum%10;
            counter+=incNum;
        }
        return counter%10 == 0;
    }

    @Override
    public void updateUi() {
        Log.d("wow", "updatingUi() - decelration");
        // Each refresh from the host rebuilds every summary field from the current draft and user.
        populateForm();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_fill_report_declaration;
    }
    @Override
    public void saveToReport() {
    }
}
