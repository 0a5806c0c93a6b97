package jalronia.tw.com.deeplet;

/**
 * PTZ info reply: the number of PTZ models and 20 models.
 */
class _VtPtzInfo_ {
	byte NumOfPtz;
	_VtPtzModel_[] PtzModel = new _VtPtzModel_[20];

	_VtPtzInfo_() {
		for (int i = 0; i < PtzModel.length; i++)
			PtzModel[i] = new _VtPtzModel_();
	}
}
