<%@ taglib uri="/WEB-INF/krystal.tld" prefix="k" %>
<k:pageHeader/>
<table class="datatable">
<k:revisionControl mode="1"/>
</body>
</html>
