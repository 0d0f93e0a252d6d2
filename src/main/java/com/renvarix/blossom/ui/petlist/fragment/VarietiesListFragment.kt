/*
 * Lists variety names for one pet type, with a letter index beside them. getInstance stores the
 * type id in the arguments. allCwPz posts that id, collects the names, then builds the adapter and
 * layout manager and connects the list and LetterView. Because it calls requireView, allCwPz must
 * run after onCreateView has inflated the layout.
 */
package com.renvarix.blossom.ui.petlist.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.rxLifeScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.renvarix.blossom.R
import com.renvarix.blossom.base.BaseFragment
import com.renvarix.blossom.ui.petlist.adapter.ContactAdapter
import com.renvarix.blossom.ui.petlist.bean.AllCwPzBean
import com.renvarix.blossom.view.LetterView
import com.renvarix.blossom.view.ToastUtil

import me.jingbin.library.ByRecyclerView

import org.json.JSONObject

import rxhttp.RxHttp
import rxhttp.toClass

class VarietiesListFragment : BaseFragment() {

    /**
     * This stays null until a successful reply, and the letter listener is attached only after
     * both fields are set.
     */
    var contactAdapter: ContactAdapter? = null
    var layoutManager: LinearLayoutManager? = null

    /**
     * Names from each successful reply are added here. The same list object goes to both the
     * adapter and the letter view.
     */
    var contactNames: MutableList<String> = ArrayList()

    companion object {
        // The id lives in the arguments Bundle, so the fragment system keeps it when it recreates
        // the fragment.
        fun getInstance(typeId: Int): VarietiesListFragment {
            val fragment = VarietiesListFragment()
            val bundle = Bundle()
            bundle.putInt("typeId", typeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_varietieslist, container, false)
    }

    fun allCwPz() {
        val params = HashMap<String, String?>()
        // Without a typeId, get returns null, and toString turns it into the text null, which is
        // then sent.
        params["typeId"] = arguments?.get("typeId").toString()
        // The block runs as a coroutine tied to the fragment's lifecycle, so await suspends rather
        // than blocking the main thread.
        rxLifeScope.launch({
            val result =
                RxHttp.postJson("/app/userCw/allCwPz")
                    .addAll(JSONObject(params).toString()).toClass<AllCwPzBean>()
                    .await()
            if (result.code == 1) {
                // data and each name are asserted non-null, so a missing one throws inside the
                // coroutine.
                for (i in 0 until result.data!!.size) {
                    contactNames.add(result.data!![i].name!!)
                }

                contactAdapter = ContactAdapter(context, contactNames as ArrayList<String>)
                layoutManager = LinearLayoutManager(context)
                requireView().findViewById<ByRecyclerView>(R.id.contact_list).layoutManager =
                    layoutManager
                requireView().findViewById<ByRecyclerView>(R.id.contact_list).addItemDecoration(
                    DividerItemDecoration(
                        context,
                        DividerItemDecoration.VERTICAL
                    )
                )
                requireView().findViewById<ByRecyclerView>(R.id.contact_list).adapter =
                    contactAdapter
                requireView().findViewById<ByRecyclerView>(R.id.contact_list)
                    .setOnItemClickListener(object : ByRecyclerView.OnItemClickListener {
                        override fun onClick(view: View, position: Int) {}
                    })
                requireView().findViewById<LetterView>(R.id.letter_view)
                    .setView(contactNames as ArrayList<String>)
                requireView().findViewById<LetterView>(R.id.letter_view)
                    .setCharacterListener(object : LetterView.CharacterClickListener {
                        override fun clickCharacter(character: String) {
                            // getScrollPosition maps the tapped letter to an adapter position. An
                            // offset of 0 puts that row at the top of the list.
                            layoutManager!!.scrollToPositionWithOffset(
                                contactAdapter!!.getScrollPosition(character),
                                0
                            )
                        }

                        override fun clickArrow() {
                            layoutManager!!.scrollToPositionWithOffset(0, 0)
                        }
                    })
            } else {
                ToastUtil.showToast(context, result.message)
            }
        }, {

        })
    }
}
