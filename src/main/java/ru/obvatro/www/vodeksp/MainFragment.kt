/*
 * Shows the order list and passes taps to the host activity, which then navigates to the order
 * screen. onViewCreated attaches the list view to the activity's adapter and database objects, so
 * the host must be a MainActivity that already holds them.
 */
package ru.obvatro.www.vodeksp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import ru.obvatro.www.vodeksp.databinding.MainFragmentBinding

class MainFragment : Fragment() {
    var ma: MainActivity? = null
    private var spisok: DragListView?=null
    private var _binding: MainFragmentBinding? = null
    var nomerPotoka = 0
    private var IDD_VED = 0
    /**
     * Calls the activity's handler before navigating to zakazFragment; ma must already be set by
     * onViewCreated, or the !! throws.
     */
    fun spisokClick(id: Long, position: Int) {
        ma!!.spisokItemClick(id, position)
        findNavController().navigate(R.id.zakazFragment)
    }

    /**
     * Throws if used before onCreateView has set _binding.
     */
    private val binding get() = requireNotNull(_binding)

    override fun onCreateView (
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = MainFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ma = activity as MainActivity
        // Marks the list screen as the activity's current fragment.
        ma!!.tekFragment = ma!!.tfSpisokMain

        spisok = binding.SpisokLV
        spisok!!.adapter = ma!!.userAdapter
        spisok!!.userAdapter = ma!!.userAdapter
        spisok!!.databaseHelper = ma!!.databaseHelper
        spisok!!.db = ma!!.db

        spisok!!.setOnItemClickListener { _, view, position, id ->
            spisokClick(id, position)

        }

        ma!!.summaVypZak()

        obnSpisokFrag()

    }


     fun obnSpisokFrag(){
         spisok!!.refreshDrawableState()
     }
}
