/*
 * Builds an alphabetic contact index for a RecyclerView from a list of names. The constructor
 * converts each name to pinyin through PinYinUtils and flattens them into one list of
 * letter-header rows and contact rows, which later drive the view types, binding and header
 * lookup. Taps on a contact report its index among contact rows only, which matches the name's
 * index in the constructor list.
 */
package com.renvarix.blossom.ui.petlist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvarix.blossom.R;
import com.renvarix.blossom.ui.petlist.bean.Contact;
import com.renvarix.blossom.utils.PinYinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<String> mContactNames;
    private List<String> mContactList;
    private List<Contact> resultList;
    private List<String> characterList;
    private CallBack callBack;

    public enum ITEM_TYPE {
        ITEM_TYPE_CHARACTER,
        ITEM_TYPE_CONTACT
    }

    public ContactAdapter(Context context, ArrayList<String> c) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mContactNames = c;
        handleContact();
    }

    /**
     * Names are not sorted here: rows follow the input order, and a header is added only before
     * the first name with each initial. For pinyin strings "bo", "an", "ba" the rows are B, bo's
     * name, A, an's name, ba's name. Each pinyin string must be non-empty.
     */
    private void handleContact() {

        mContactList = new ArrayList<>();

        Map<String, String> contactMap = new HashMap<>();

        for (int i = 0; i < mContactNames.size(); i++) {
            String str = PinYinUtils.getPingYin(mContactNames.get(i));

            // Names with the same pinyin share one map entry, so each of their rows shows the
            // later name.
            contactMap.put(str, mContactNames.get(i));

            mContactList.add(str);
        }

        resultList = new ArrayList<>();
        characterList = new ArrayList<>();

        for (int i = 0; i < mContactList.size(); i++) {
            String str = mContactList.get(i);
            String character = (str.charAt(0) + "").toUpperCase(Locale.ENGLISH);

            if (!characterList.contains(character)) {
                // For a one-character String, hashCode equals that char's code, so this tests for
                // an uppercase ASCII letter.
                if (character.hashCode() >= 'A' && character.hashCode() <= 'Z') {
                    characterList.add(character);
                    resultList.add(new Contact(character, ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()));
                } else {
                    // Every non-letter initial shares a single "#" header.
                    if (!characterList.contains("#")) {
                        characterList.add("#");
                        resultList.add(new Contact("#", ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()));
                    }
                }
            }
            resultList.add(new Contact(contactMap.get(str), ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {

        RecyclerView.ViewHolder viewHolder = null;

        // Row types are the ITEM_TYPE ordinals stored in each Contact; anything other than the
        // character type gets a contact holder.
        if (itemType == ITEM_TYPE.ITEM_TYPE_CHARACTER.ordinal()) {
            viewHolder = new CharacterHolder(mLayoutInflater.inflate(R.layout.item_character, parent, false));
        } else {
            viewHolder = new ContactHolder(mLayoutInflater.inflate(R.layout.item_contact, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CharacterHolder) {
            CharacterHolder viewHolder = (CharacterHolder) holder;
            viewHolder.mTextView.setText(resultList.get(position).getmName());
        } else if (holder instanceof ContactHolder) {
            ContactHolder viewHolder = (ContactHolder) holder;
            viewHolder.mTextView.setText(resultList.get(position).getmName());

            //item点击事件
            viewHolder.mTextView.setOnClickListener(v -> {
                // The handler uses the position captured at bind time.
                if (callBack != null && resultList.get(position).getmType() == ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal()) {
                    // Counts header rows before this position to turn it into a contact index;
                    // with rows A header, an, B header, bo, tapping bo at position 3 skips two
                    // headers and reports 1.
                    int countNum=0;
                    for (int i=0;i<resultList.size();i++){
                        if (i<position && resultList.get(i).getmType()!=ITEM_TYPE.ITEM_TYPE_CONTACT.ordinal()){
                            countNum++;
                        }
                    }
                    callBack.OnClick(position-countNum, v);
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        return resultList.get(position).getmType();
    }

    @Override
    public int getItemCount() {
        return (null == resultList) ? 0 : resultList.size();
    }

    public class ContactHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        ContactHolder(View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.contact_name);
        }
    }

    public class CharacterHolder extends RecyclerView.ViewHolder {
        TextView mTextView;

        CharacterHolder(View itemView) {
            super(itemView);

            mTextView = itemView.findViewById(R.id.character);
        }
    }

    /**
     * Returns the row index of the header for the given letter or "#", or -1 when no such header
     * exists; the scan returns the first row whose name equals the letter.
     */
    public int getScrollPosition(String character) {
        if (!characterList.contains(character))
            return -1;
        else {
            for (int i = 0; i < resultList.size(); i++) {
                Contact contact = resultList.get(i);
                if (contact.getmName().equals(character)) {
                    return i;
                }
            }
            return -1;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void OnClick(int id, View view);
    }

}
