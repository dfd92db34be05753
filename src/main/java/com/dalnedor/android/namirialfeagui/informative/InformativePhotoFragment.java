/*
 * Captures a front and a rear photo through the camera Wizard and shows them once both exist. On a
 * first display with no paths, doSomething creates two empty files in a private temporary folder
 * and starts the wizard for a result. onActivityResult takes the two returned paths, notifies the
 * host and redraws. The paths and the two localized descriptions are kept in fields, survive
 * recreation through the saved state and form the result Bundle. Tapping either label restarts the
 * capture.
 */
package com.dalnedor.android.namirialfeagui.informative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dalnedor.android.namirialcamera.Wizard;
import com.dalnedor.android.namirialfeagui.R;
import com.dalnedor.android.utils.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class InformativePhotoFragment extends InformativeFragment
{
    public static final String KEY_FRONT_PATH = "frontPath";
    public static final String KEY_REAR_PATH = "rearPath";
    public static final String KEY_FRONT_STRING = "frontString";
    public static final String KEY_REAR_STRING = "rearString";

    /**
     * Paths start empty, so canProcede reports false until a capture returns two paths.
     */
    private String frontString = "";
    private String rearString = "";
    private String frontPath = "";
    private String rearPath = "";
    private TextView tvFront;
    private TextView tvRear;
    private ImageView ivFront;
    private ImageView ivRear;


    public static InformativePhotoFragment newInstance()
    {
        return new InformativePhotoFragment();
    }

    public InformativePhotoFragment()
    {

    }

    /**
     * A tap on a label starts a new capture of both photos.
     */
    View.OnClickListener onClickPhoto = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            doSomething();
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_informative_photo, container, false);

        tvFront = view.findViewById(R.id.fragment_informative_photo_front_tv);
        tvRear = view.findViewById(R.id.fragment_informative_photo_rear_tv);
        ivFront = view.findViewById(R.id.fragment_informative_photo_front);
        ivRear = view.findViewById(R.id.fragment_informative_photo_rear);

        tvFront.setOnClickListener(onClickPhoto);
        tvRear.setOnClickListener(onClickPhoto);

        // descriptions are needed by the wizard started below
        frontString = getResources().getString(R.string.fragment_informative_photo_front);
        rearString = getResources().getString(R.string.fragment_informative_photo_rear);

        // A saved state means this is a recreation, so the wizard is not launched again; only a
        // fresh start without photos launches it automatically.
        if (savedInstanceState != null)
        {
            frontPath = savedInstanceState.getString(KEY_FRONT_PATH);
            rearPath = savedInstanceState.getString(KEY_REAR_PATH);
        }
        else if(!canProcede())
        {
            doSomething();
        }

        // Runs in both branches so labels or images match the current paths.
        refreshPhoto();
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        setBundle(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null when the folder cannot be created; otherwise it empties the folder and creates
     * the front and rear files, so each capture starts from new empty files. On Android the
     * leading slash in a child name still resolves inside the folder.
     */
    private File[] createTmpFiles() throws IOException
    {
        Context context = getContext();
        String dir = context.getFilesDir() + "/tmpcamera";
        File file = new File(dir);
        if (!file.exists())
        {
            if (!file.mkdir())
            {
                return null;
            }
        }
        File[] files = file.listFiles();
        if (files != null && files.length > 0)
        {
            for (File temp : files)
            {
                temp.delete();
            }
        }

        File file1 = new File(file, "/front");
        File file2 = new File(file, "/rear");

        file1.createNewFile();
        file2.createNewFile();

        return new File[]{file1, file2};
    }

    /**
     * Applies the Strings helper to both paths; hasPhoto uses the same test.
     */
    @Override
    public boolean canProcede()
    {
        return !Strings.isNullOrEmpty(frontPath, rearPath);
    }

    /**
     * Stores the paths together with the descriptions, so a reader of the result gets each photo
     * file with its label.
     */
    private void setBundle(Bundle bundle)
    {
        bundle.putString(KEY_FRONT_PATH, frontPath);
        bundle.putString(KEY_REAR_PATH, rearPath);
        bundle.putString(KEY_FRONT_STRING, frontString);
        bundle.putString(KEY_REAR_STRING, rearString);
    }

    @Override
    public Bundle getResult()
    {
        Bundle res = new Bundle();
        setBundle(res);
        return res;
    }

    /**
     * onActivityResult compares against this code to recognize the wizard's reply.
     */
    private final int REQUEST_CODE_PHOTO = 123;

    @Override
    public void doSomething()
    {
        try
        {
            // Index 0 becomes the front photo and index 1 the rear, matching the order in which
            // they are added to the wizard and later read back from the result.
            File[] files = createTmpFiles();
            if(files != null && files.length == 2)
            {
                Wizard wizard = new Wizard();
                Wizard.WizardPhoto front = new Wizard.WizardPhoto();
                front.setOutputPath(files[0].getAbsolutePath());
                front.setDescription(frontString);

                Wizard.WizardPhoto rear = new Wizard.WizardPhoto();
                rear.setDescription(rearString);
                rear.setOutputPath(files[1].getAbsolutePath());

                wizard.addWizardPhoto(front);
                wizard.addWizardPhoto(rear);

                Wizard.WizardConfiguration wc = new Wizard.WizardConfiguration();
                wc.setNavigationBarPosition(1);

                wizard.setWizardConfiguration(wc);

                // The wizard receives this fragment and the request code; its reply is handled in
                // onActivityResult under the same code.
                wizard.startWizard(this, REQUEST_CODE_PHOTO);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private boolean hasPhoto()
    {
        return !Strings.isNullOrEmpty(frontPath, rearPath);
    }

    /**
     * Decodes both files only when both paths are set, then shows either both labels or both
     * images; the rear widgets copy the front visibility so the pair switches together.
     */
    private void refreshPhoto()
    {
        boolean hasPhoto = hasPhoto();
        if(hasPhoto)
        {
            Bitmap front = BitmapFactory.decodeFile(frontPath);
            Bitmap rear = BitmapFactory.decodeFile(rearPath);
            ivFront.setImageBitmap(front);
            ivRear.setImageBitmap(rear);
        }
        tvFront.setVisibility(hasPhoto ? View.GONE : View.VISIBLE);
        tvRear.setVisibility(tvFront.getVisibility());
        ivFront.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        ivRear.setVisibility(ivFront.getVisibility());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_CODE_PHOTO)
        {
            // Only an OK reply carrying exactly two paths is taken; for example, a cancelled
            // wizard keeps the old paths, and refreshPhoto below still redraws from them.
            if(resultCode == Activity.RESULT_OK && data != null && data.hasExtra("outputPaths"))
            {
                ArrayList<String> result = data.getStringArrayListExtra("outputPaths");
                if (result != null && result.size() == 2)
                {
                    frontPath = result.get(0);
                    rearPath = result.get(1);

                    // The host is told about the new photos right after the paths are stored.
                    sendResult();
                }
            }
        }
        refreshPhoto();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
