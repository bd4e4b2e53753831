package app.aieffect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import collage.collagemaker.photoeditor.R
import com.fenvaro.collage2.aieffect.adapter.AiEffectLargeAdapter

/**
 * The shop panel's AI tab: the AI tools in the order of MainActivity.aiToolRequestCodes. A tool's
 * try button hands its position to the host activity (an AiEffectLargeAdapter.ItemClickListener),
 * which opens it.
 */
class AiEffectFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_ai_effect, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val titles = resources.getStringArray(R.array.ai_effect_titles)
        val descriptions = resources.getStringArray(R.array.ai_effect_descriptions)
        val items = ArrayList(titles.indices.map { AiEffectItem(R.drawable.ai_effect_cover, titles[it], descriptions[it]) })
        val adapter = AiEffectLargeAdapter(requireContext(), items)
        // Background type 0 is the white style, any other the black one.
        adapter.bgStyle = arguments?.getInt("key-background-type", 0) ?: 0
        adapter.itemClickListener = activity as? AiEffectLargeAdapter.ItemClickListener
        val list = view.findViewById<RecyclerView>(R.id.ai_effect_list)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
    }
}
