/*
 * Holds one guide step: its id, text content, an image reference string, a file id, a parse id and
 * optional legacy data, plus a local image Uri and an upload flag. The Uri and the flag are
 * transient, so serializers that honour the keyword leave them out and they live only in memory.
 */
package talnenix.howto.diy.crafts.datamodel;

import android.net.Uri;

public class GuideStep {
	private String id;
	private String content;
	private transient Uri stepImage;
	private transient boolean isUploaded = false;
     private String fileId;

	private String image;
	
	private String _parseId;

    // legacy data
    private GuideStepLegacy  legacy;

	public GuideStep() {}

	/**
	 * Sets only the local image; every other field stays null, and the upload flag stays false.
	 */
	public GuideStep(Uri uri) {
		stepImage = uri;
	}

     public String getId() {
         return id;
     }

     public void setId(String id) {
         this.id = id;
     }

     public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Uri getStepImage() {
		return stepImage;
	}

	public void setStepImage(Uri stepImage) {
		this.stepImage = stepImage;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
	
	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * The accessor names drop the leading underscore of the field they read and write.
	 */
	public String getParseId() {
		return _parseId;
	}

	public void setParseId(String _parseId) {
		this._parseId = _parseId;
	}

	public GuideStepLegacy getLegacy() {
		return legacy;
	}

	public void setLegacy(GuideStepLegacy legacy) {
		this.legacy = legacy;
	}

     public String getFileId() {
         return fileId;
     }

     public void setFileId(String fileId) {
         this.fileId = fileId;
     }

     /**
      * Inner, non-static class: an instance needs an enclosing GuideStep.
      */
     public class GuideStepLegacy {
		int sequence;
		String type;

		public int getSequence() {
			return sequence;
		}

		public void setSequence(int sequence) {
			this.sequence = sequence;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
	}
}
