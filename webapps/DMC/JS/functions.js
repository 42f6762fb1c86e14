// The functions the pages and the tags call, each in its plainest working form.

// Shows the menu div named menuId (the header's and the hit list's link menus).
function dropdownmenu(obj, e, menuId) {
	var menu = document.getElementById(menuId);
	if (menu) {
		menu.style.display = 'block';
		menu.style.visibility = 'visible';
	}
	return true;
}

// The logout links go on to their page.
function logout() {
	return true;
}

function contextHelp(topic) {
	alert('No help is available for "' + topic + '".');
}

// The loading div shows while the page loads (windowOnLoad) and hides once it has loaded.
function windowOnLoad() {
	var div = document.getElementById('loadingDiv');
	if (div) {
		div.style.visibility = 'visible';
	}
}

function bodyOnLoad() {
	var div = document.getElementById('loadingDiv');
	if (div) {
		div.style.visibility = 'hidden';
	}
}

function error(message) {
	alert(message);
}

function confirmDelete() {
	return confirm('Are you sure you want to delete this item?');
}

function confirmDocumentDeleteShowHits(url) {
	if (confirm('Are you sure you want to delete this document?')) {
		window.location.href = url;
	}
}

// The checkout admin list needs at least one checkout chosen.
function validateCheckoutAdmin() {
	var boxes = document.getElementsByName('chkoutObj');
	for (var i = 0; i < boxes.length; i++) {
		if (boxes[i].checked) {
			return true;
		}
	}
	error('Please select a document.');
	return false;
}

// A weekly job needs the days, a weekly or daily job the start and end times.
function showWeekDays(weekly, daily) {
	var mode = document.getElementsByName('cmbScheduleMode')[0].value;
	document.getElementsByName('cmbDaysOfWeek')[0].disabled = (mode != weekly);
	var noTimes = (mode != weekly && mode != daily);
	document.getElementsByName('txtStartTime')[0].disabled = noTimes;
	document.getElementsByName('txtEndTime')[0].disabled = noTimes;
}

function showWeekDays1(weekly, daily) {
	showWeekDays(weekly, daily);
}

// Asks for a date as MM/dd/yyyy and puts it in the field named fieldName.
function displayDatePicker(fieldName) {
	var field = document.getElementsByName(fieldName)[0];
	var value = prompt('Enter the date (MM/dd/yyyy)', field.value);
	if (value == null) {
		return false;
	}
	field.value = value;
	return false;
}

// Capture: choosing a class reloads the page with it.
function submitForm() {
	var select = document.getElementsByName('className')[0];
	window.location.href = 'capture.jsp?className=' + encodeURIComponent(select.value);
}

// Check in: shows the progress table while the file goes up.
function uploadProgress() {
	var table = document.getElementById('UploadProgressTable');
	if (table) {
		table.style.display = '';
	}
}

function addBookmark(objId, revId, target) {
	window.open('addBookmark.jsp?objId=' + objId + '&revId=' + encodeURIComponent(revId) + '&target=' + target,
			'bookmark', 'width=420,height=260,resizable=yes');
}

function renameBookmark(bookmarkId) {
	window.open('renameBookmark.jsp?bookmarkId=' + bookmarkId, 'bookmark', 'width=420,height=260,resizable=yes');
}

// Closes a popup and shows its result in the page that opened it.
function winclose() {
	if (window.opener && !window.opener.closed) {
		window.opener.location.reload();
	}
	window.close();
}

function viewIndices(objId, revId, className) {
	window.open('viewIndices.jsp?objId=' + objId + '&revId=' + encodeURIComponent(revId) + '&className=' + encodeURIComponent(className),
			'indices' + objId, 'width=420,height=300,resizable=yes');
}

function addNote(objId) {
	window.open('journalNotes.jsp?objId=' + objId, 'notes' + objId, 'width=520,height=400,resizable=yes,scrollbars=yes');
}
