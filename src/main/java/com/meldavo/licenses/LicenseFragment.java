package com.meldavo.licenses;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldavo.R;
import com.meldavo.main.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class LicenseFragment extends BaseFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public LicenseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.license_fragment_layout, container, false);

        try {
            // If reading, parsing or building the text fails, the exception is printed and the
            // inflated layout is returned with the license text left as the layout defines it.
            List<LicenseItem> licenseItems = parseLicenseItems(readJsonFromRaw(getActivity(), R.raw.licenses));

            StringBuilder sbBuilder = new StringBuilder();
            sbBuilder.append("");

            for(LicenseItem item : licenseItems){
                sbBuilder.append(item.getTitle());
                sbBuilder.append("\n\n");
                sbBuilder.append("Copyright (C) " + item.getCopyright());
                sbBuilder.append("\n\n");
                sbBuilder.append(item.getText());
                sbBuilder.append("\n\n\n\n");
            }

            TextView licenseText = ((TextView)root.findViewById(R.id.license_text));
            licenseText.setText(sbBuilder.toString());

        } catch (Exception e){
            e.printStackTrace();
        }

        // Requests a rebuild of the activity's options menu now that this fragment's view is
        // created.
        getActivity().supportInvalidateOptionsMenu(); // invalidate options menu!
        return root;
    }

    @Override
    public void onResume() {
        if (isTitleUpdateAllowed()) {
            getActivity().setTitle("Licenses");
        }
        super.onResume();
    }


    /**
     * Copies the raw resource into memory one byte at a time and decodes it with the platform
     * default charset. On IOException the bytes read so far are returned, possibly as an empty
     * string.
     */
    public static String readJsonFromRaw(Context context, int raw) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try{
            InputStream inputStream = context.getResources().openRawResource(raw);
            int theChar;
            while ((theChar = inputStream.read()) != -1) {
                buffer.write(theChar);
            }
            inputStream.close();
        }
        catch (IOException e){
            e.printStackTrace();
        }
        return buffer.toString();
    }

    public static List<LicenseItem> parseLicenseItems(String jString) throws Exception{
        // The anonymous TypeToken subclass captures the generic type List<LicenseItem>, which Gson
        // needs to build LicenseItem objects rather than untyped maps.
        Type type =
                new TypeToken<List<LicenseItem>>() {}.getType();
        Gson gson = new Gson();
        List<LicenseItem> licenseList = gson.fromJson(jString,type);
        return licenseList;
    }


}
