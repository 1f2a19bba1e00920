/*
 * Shows the rules screen: six rule strings in a list, the app's version name, and a privacy text
 * that opens a web page when tapped. The background comes from the same saved drawable name the
 * other screens read.
 */
package com.garlevan.teendopaanch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class RuleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rule_activity);
        ListView listView = (ListView)findViewById(R.id.listView);



        String[]values = {getString(R.string.rule1), getString(R.string.rule2),
                getString(R.string.rule3), getString(R.string.rule4),getString(R.string.rule5),getString(R.string.rule6)};

        RelativeLayout layout =  (RelativeLayout)findViewById(R.id.parentLayout);
        String backgroundName=  PrefsUtil.getString(this, "background", "background");

        layout.setBackgroundResource (getResources().getIdentifier(backgroundName, "drawable", getPackageName()));

        // Depends on the stock list item layout containing android.R.id.text1. The base adapter
        // binds the string, and then the black color and 15sp size are applied on every call,
        // because rows may be recycled views.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1,android.R.id.text1,values) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                TextView myText = (TextView) view.findViewById(android.R.id.text1);

                myText.setTextColor(Color.BLACK);
                myText.setTextSize(15);

                return view;
            }
        };

        listView.setItemsCanFocus(false);
        listView.setAdapter(arrayAdapter);


        TextView versionNumber = (TextView)findViewById(R.id.textViewVersion);
        PackageManager packageManager = this.getPackageManager();
        // Reads the version name from this app's own package. If the lookup fails, the stack trace
        // is printed and the version text keeps its layout value.
        try {
            PackageInfo pinfo = packageManager.getPackageInfo(getPackageName(), 0);
            String ver = pinfo.versionName;
            ver = getString(R.string.version) + ver;
            versionNumber.setText(ver);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        TextView privacyText = (TextView) findViewById(R.id.privacy);
        // Besides any links inside the text, a tap anywhere on the view fires an ACTION_VIEW
        // intent for the privacy page.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://studio.example/privacy/325.html"));
                startActivity(intent);

            }
        });
    }


}
