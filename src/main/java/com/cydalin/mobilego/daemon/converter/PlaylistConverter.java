package com.cydalin.mobilego.daemon.converter;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.cydalin.mobilego.daemon.target.PlaylistChange;
import com.cydalin.mobilego.daemon.target.PlaylistItem;

import java.util.ArrayList;

/**
 * A playlist: {@code <playlist id state><name/><members><item id state audioid playorder/>
 * </members></playlist>}; ids and states as the other change records carry them.
 */
public class PlaylistConverter extends BaseConverter {
	@Override
	public boolean canConvert(Class type) {
		return PlaylistChange.class.isAssignableFrom(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		PlaylistChange playlist = new PlaylistChange();
		readIdAndState(reader, playlist);
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			if ("name".equals(reader.getNodeName())) {
				playlist.name = reader.getValue();
			} else if ("members".equals(reader.getNodeName())) {
				playlist.members = new ArrayList();
				while (reader.hasMoreChildren()) {
					reader.moveDown();
					PlaylistItem member = new PlaylistItem();
					readIdAndState(reader, member);
					member.audioId = reader.getAttribute("audioid");
					member.playOrder = reader.getAttribute("playorder");
					playlist.members.add(member);
					reader.moveUp();
				}
			}
			reader.moveUp();
		}
		return playlist;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		PlaylistChange playlist = (PlaylistChange) source;
		writer.startNode("playlist");
		writeIdWithOldId(playlist, writer);
		writeValue("name", playlist.name, writer);
		if (playlist.members != null) {
			writer.startNode("members");
			for (PlaylistItem member : (ArrayList<PlaylistItem>) playlist.members) {
				writer.startNode("item");
				writeIdWithOldId(member, writer);
				if (member.audioId != null)
					writer.addAttribute("audioid", member.audioId);
				if (member.playOrder != null)
					writer.addAttribute("playorder", member.playOrder);
				writer.endNode();
			}
			writer.endNode();
		}
		writer.endNode();
	}
}
