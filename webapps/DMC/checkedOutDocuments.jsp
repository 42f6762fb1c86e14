<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %><%@ include file="/WEB-INF/loggedIn.jspf" %>
<k:pageHeader/>
<table class="datatable">
<k:revisionControl mode="1"/>
</body>
</html>
