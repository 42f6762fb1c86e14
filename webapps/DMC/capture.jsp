<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<form name="frmMain" action="insertDocument.jsp" method="post" enctype="multipart/form-data">
<k:revisionControl mode="2"/>
</form>
</body>
</html>
